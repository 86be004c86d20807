package com.evvonia.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One episode row of `get_series_info`; [id] is the episode's own stream id. */
@Serializable
data class XtreamEpisode(
    val id: String = "",
    @SerialName("episode_num") val episodeNum: Int = 0,
    val title: String = "",
    val season: Int = 0,
    @SerialName("container_extension") val containerExtension: String? = null,
    val info: XtreamEpisodeInfo? = null,
)

/** The per-episode details block. */
@Serializable
data class XtreamEpisodeInfo(
    val name: String? = null,
    val plot: String? = null,
    val duration: String? = null,
    @SerialName("movie_image") val movieImage: String? = null,
)
