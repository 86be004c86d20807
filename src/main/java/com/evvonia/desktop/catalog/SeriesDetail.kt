package com.evvonia.desktop.catalog

import com.evvonia.domain.model.Series

/**
 * Series metadata plus all its seasons and episodes.
 *
 * @property series the series summary.
 * @property plot the series-level overview/synopsis, if there is one.
 * @property seasons episodes grouped by season; each episode carries its own stream URL.
 */
data class SeriesDetail(
    val series: Series,
    val plot: String?,
    val seasons: List<SeasonEpisodes>,
)
