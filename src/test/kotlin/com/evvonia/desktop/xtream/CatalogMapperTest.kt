/*
 * Checks how `CatalogMapper` turns panel DTOs into models: how ratings are read, how stream
 * addresses are built, and how rows without a usable id are dropped.
 */
package com.evvonia.desktop.xtream

import com.evvonia.data.remote.dto.XtreamEpisode
import com.evvonia.data.remote.dto.XtreamStream
import com.evvonia.desktop.session.Credentials
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class CatalogMapperTest {
    private val mapper = CatalogMapper(Credentials("http://panel:8080", "ann", "pw"))

    @Test
    fun `rating takes the 10-scale value in range, else the 5-scale doubled, else 0`() {
        // The value is trimmed and 7.5 lies in 0–10, so it is used as is.
        assertEquals(7.5f, mapper.parseRating(" 7.5 ", "1"))
        // 0 is still in range, so the 5-scale value is not used.
        assertEquals(0f, mapper.parseRating("0", "4"))
        // 12 is out of range, so the 5-scale value 4.5 is doubled to 9.
        assertEquals(9f, mapper.parseRating("12", "4.5"))
        // "n/a" cannot be read, and 6 doubled is 12, which is past the scale, so the result is 0.
        assertEquals(0f, mapper.parseRating("n/a", "6"))
    }

    @Test
    fun `stream addresses use the kind's path and default container, and rows without an id are dropped`() {
        // A live channel defaults to `.ts`.
        assertEquals("http://panel:8080/live/ann/pw/7.ts", mapper.channel(XtreamStream(streamId = 7)).streamUrl)
        assertEquals(
            "http://panel:8080/movie/ann/pw/8.mkv",
            mapper.movie(XtreamStream(streamId = 8, containerExtension = "mkv")).streamUrl,
        )
        // An episode's id is trimmed and its container defaults to `.mp4`. An id of -1 gives no
        // episode.
        assertEquals("http://panel:8080/series/ann/pw/9.mp4", mapper.episode(XtreamEpisode(id = " 9 "))!!.streamUrl)
        assertNull(mapper.episode(XtreamEpisode(id = "-1")))
    }
}
