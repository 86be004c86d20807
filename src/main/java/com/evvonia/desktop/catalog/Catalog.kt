package com.evvonia.desktop.catalog

import com.evvonia.domain.model.Channel
import com.evvonia.domain.model.Movie
import com.evvonia.domain.model.Series

/**
 * The whole catalog the desktop shell can browse, grouped by kind. Each section
 * is categories plus the items under them.
 */
data class Catalog(
    val live: CatalogSection<Channel> = CatalogSection(),
    val movies: CatalogSection<Movie> = CatalogSection(),
    val series: CatalogSection<Series> = CatalogSection(),
) {
    /**
     * Counts items only, so a catalog with categories but no items is empty.
     */
    val isEmpty: Boolean get() =
        live.items.isEmpty() && movies.items.isEmpty() && series.items.isEmpty()

    /**
     * Hides adult content unless [includeAdult]: every section drops the
     * categories flagged `Category.isAdult` and its adult-flagged items.
     */
    fun visible(includeAdult: Boolean): Catalog =
        if (includeAdult) {
            // Returns this same instance, not a copy.
            this
        } else {
            Catalog(
                live = live.withoutAdult { it.isAdult },
                movies = movies.withoutAdult { it.isAdult },
                series = series.withoutAdult { it.isAdult },
            )
        }

    private fun <T> CatalogSection<T>.withoutAdult(isAdult: (T) -> Boolean): CatalogSection<T> {
        return CatalogSection(
            categories = categories.filterNot { it.isAdult },
            // Items are dropped only by their own flag, so an unflagged item stays even if its
            // category is removed above.
            items = items.filterNot(isAdult),
        )
    }
}
