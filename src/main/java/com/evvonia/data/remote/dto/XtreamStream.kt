package com.evvonia.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One entry of `get_live_streams` or `get_vod_streams`; live rows leave the VOD fields out. */
@Serializable
data class XtreamStream(
    @SerialName("stream_id") val streamId: Long,
    val name: String = "",
    val num: Int = 0,
    @SerialName("stream_icon") val streamIcon: String? = null,
    @SerialName("cover_big") val coverBig: String? = null,
    @SerialName("category_id") val categoryId: String? = null,
    @SerialName("category_name") val categoryName: String? = null,
    @SerialName("container_extension") val containerExtension: String? = null,
    @SerialName("epg_channel_id") val epgChannelId: String? = null,
    @SerialName("tv_archive") val tvArchive: Int = 0,
    @SerialName("tv_archive_duration") val tvArchiveDuration: Int? = null,
    val rating: String? = null,
    @SerialName("rating_5based") val rating5based: String? = null,
    val tmdb: String? = null,
    @SerialName("youtube_trailer") val youtubeTrailer: String? = null,
    val trailer: String? = null,
    val added: String? = null,
    @SerialName("is_adult") val isAdult: Boolean? = null,
)
