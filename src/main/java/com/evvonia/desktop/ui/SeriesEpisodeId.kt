/*
 * Maps an episode to its id so it can serve as a Long key function.
 */
package com.evvonia.desktop.ui

import com.evvonia.desktop.catalog.SeriesEpisode

internal object SeriesEpisodeId : (SeriesEpisode) -> Long {
        override fun invoke(episode: SeriesEpisode): Long = episode.id
    }
