package com.evvonia.domain.model

/**
 * One video-on-demand title.
 *
 * @property rating on a 0–10 scale; 0 when the panel gives none.
 * @property addedAt when the panel added it, in epoch seconds; 0 when unknown.
 */
data class Movie(
    val id: Long,
    val name: String,
    val posterUrl: String?,
    val categoryId: Long?,
    val categoryName: String?,
    val streamUrl: String,
    val containerExtension: String?,
    val rating: Float,
    val tmdbId: Long?,
    val trailerUrl: String?,
    val isAdult: Boolean,
    val addedAt: Long,
    val xtreamStreamId: Long,
)
