/*
 * Covers two parts of playback. `LibVlcDiscovery.locate` picks a folder for each OS, tested
 * against empty files in a temp folder. `ExternalPlaybackBackend` starts a named program and
 * reports the result through its `status` flow.
 */
package com.evvonia.desktop.player

import com.evvonia.desktop.platform.DesktopOs
import com.evvonia.desktop.platform.LibVlcDiscovery
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PlaybackBackendsTest {
    private val target = PlaybackTarget("Film", "http://127.0.0.1:1/movie/a/b/1.mp4", isLive = false)

    @Test
    fun `libVLC is found in the first folder that holds it, a versioned name included`(@TempDir root: Path) {
        // The files are created empty, so only their names matter to the search.
        val empty = root.resolve("empty").toFile().apply { mkdirs() }
        val multiarch = root.resolve("multiarch").toFile().apply { mkdirs() }
        File(multiarch, "libvlc.so.5").createNewFile()
        val windows = root.resolve("win").toFile().apply { mkdirs() }
        File(windows, "libvlc.dll").createNewFile()

        // Folders are tried in order. The empty one is skipped, and the versioned `libvlc.so.5`
        // counts for Linux.
        assertEquals(multiarch, LibVlcDiscovery.locate(DesktopOs.LINUX, listOf(empty, multiarch, windows)))
        // On Windows the `.so` file does not count, so the `.dll` folder wins even though it comes
        // second.
        assertEquals(windows, LibVlcDiscovery.locate(DesktopOs.WINDOWS, listOf(multiarch, windows)))
        // Null when no folder holds the library.
        assertNull(LibVlcDiscovery.locate(DesktopOs.LINUX, listOf(empty)))
    }

    @Test
    fun `the external back end fails when no player is found`() {
        val backend = ExternalPlaybackBackend(players = listOf("no-such-player-here"))
        // `available` is null when none of the listed players can be found.
        assertNull(backend.available)
        // `play` does not throw; the failure shows up in `status` right away.
        backend.play(target)
        val status = backend.status.value
        assertEquals(PlaybackState.FAILED, status.state)
        assertTrue(status.error!!.startsWith("No media player was found."))
    }

    @Test
    fun `the external player's exit ends playback, and a failing exit is reported`() = runBlocking {
        // true and false stand in for a player program that finishes or fails.
        val ends = ExternalPlaybackBackend(players = listOf("true"))
        ends.play(target)
        // The process exits on its own time, so `first` waits for the ENDED status, bounded to 10
        // seconds.
        val ended = withTimeout(10_000) { ends.status.first { it.state == PlaybackState.ENDED } }
        assertEquals(target, ended.target)

        val fails = ExternalPlaybackBackend(players = listOf("false"))
        fails.play(target)
        val failed = withTimeout(10_000) { fails.status.first { it.state == PlaybackState.FAILED } }
        // The message names the program and its exit code; `false` exits with 1.
        assertEquals("false stopped with exit code 1.", failed.error)
    }
}
