package com.evvonia.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One entry of `get_series`. Panels send the release date under either of two keys. */
@Serializable
data class XtreamSeriesItem(
    @SerialName("series_id") val seriesId: Long,
    val name: String = "",
    val cover: String? = null,
    @SerialName("cover_big") val coverBig: String? = null,
    @SerialName("movie_image") val movieImage: String? = null,
    @SerialName("backdrop_path") val backdropPath: List<String>? = null,
    @SerialName("category_id") val categoryId: String? = null,
    @SerialName("category_name") val categoryName: String? = null,
    val plot: String? = null,
    val description: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    @SerialName("release_date") val releaseDateAlt: String? = null,
    val rating: String? = null,
    @SerialName("rating_5based") val rating5based: String? = null,
    @SerialName("tmdb_id") val tmdbId: String? = null,
    val tmdb: String? = null,
    @SerialName("youtube_trailer") val youtubeTrailer: String? = null,
    val trailer: String? = null,
    @SerialName("episode_run_time") val episodeRunTime: Int? = null,
    @SerialName("last_modified") val lastModified: String? = null,
    @SerialName("is_adult") val isAdult: Boolean? = null,
)
