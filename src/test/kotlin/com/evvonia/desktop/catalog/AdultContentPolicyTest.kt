/*
 * Checks that `AdultContentPolicy.isAdultCategory` decides from a category plus the adult flags of
 * its loaded items.
 */
package com.evvonia.desktop.catalog

import com.evvonia.domain.model.Category
import com.evvonia.domain.model.ContentType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AdultContentPolicyTest {
    /**
     * Only the name and the flag vary; the id, type and count stay fixed.
     */
    private fun category(name: String, isAdult: Boolean = false) =
        Category(1, name, null, ContentType.MOVIE, 0, isAdult)

    @Test
    fun `a category is adult by its flag, by its name or when every loaded item is adult`() {
        assertEquals(true, AdultContentPolicy.isAdultCategory(category("Late", isAdult = true), emptyList()))
        listOf("ADULT films", "XXX", "Movies 18+").forEach {
            assertEquals(true, AdultContentPolicy.isAdultCategory(category(it), emptyList()), it)
        }
        // Every loaded item is adult, so the category counts as adult.
        assertEquals(true, AdultContentPolicy.isAdultCategory(category("Late"), listOf(true, true)))
        // A single non-adult item is enough to keep it unflagged.
        assertEquals(false, AdultContentPolicy.isAdultCategory(category("Late"), listOf(true, false)))
        // A name that only starts with "Adult" must not match.
        assertEquals(false, AdultContentPolicy.isAdultCategory(category("Adulting 101"), emptyList()))
    }
}
