package com.evvonia.desktop.catalog

/** One episode of a series. */
data class SeriesEpisode(
    val id: Long,
    val season: Int,
    val number: Int,
    val title: String,
    val plot: String?,
    val duration: String?,
    val imageUrl: String?,
    val streamUrl: String,
)
