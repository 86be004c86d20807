package com.evvonia.desktop.catalog

/** One season of episodes. */
data class SeasonEpisodes(
    val number: Int,
    val name: String,
    val episodes: List<SeriesEpisode>,
)
