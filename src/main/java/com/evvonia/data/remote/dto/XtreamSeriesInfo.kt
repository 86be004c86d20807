package com.evvonia.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer to `get_series_info`: season blocks, series info and episodes keyed by season. */
@Serializable
data class XtreamSeriesInfo(
    val seasons: List<XtreamSeason> = emptyList(),
    val info: XtreamSeriesInfoBlock? = null,
    val episodes: Map<String, List<XtreamEpisode>> = emptyMap(),
)

/** One season block; its [name] may be missing or blank. */
@Serializable
data class XtreamSeason(
    @SerialName("season_number") val seasonNumber: Int = 0,
    val name: String? = null,
)

/** The series-level info block. */
@Serializable
data class XtreamSeriesInfoBlock(
    val plot: String? = null,
)
