package com.evvonia.domain.model

/**
 * One series summary; its seasons and episodes are fetched separately.
 *
 * @property seriesId the panel's id for `get_series_info`.
 * @property lastModifiedTimestamp epoch seconds; 0 when unknown.
 */
data class Series(
    val id: Long,
    val name: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val categoryId: Long?,
    val categoryName: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: Float,
    val tmdbId: Long?,
    val trailerUrl: String?,
    val episodeRuntimeMinutes: Int?,
    val lastModifiedTimestamp: Long,
    val isAdult: Boolean,
    val seriesId: Long,
)
