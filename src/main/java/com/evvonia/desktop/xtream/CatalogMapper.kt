package com.evvonia.desktop.xtream

import com.evvonia.data.remote.dto.XtreamCategory
import com.evvonia.data.remote.dto.XtreamEpisode
import com.evvonia.data.remote.dto.XtreamSeriesItem
import com.evvonia.data.remote.dto.XtreamStream
import com.evvonia.data.remote.xtream.XtreamStreamKind
import com.evvonia.data.remote.xtream.XtreamUrlFactory
import com.evvonia.desktop.catalog.SeriesEpisode
import com.evvonia.desktop.session.Credentials
import com.evvonia.domain.model.Category
import com.evvonia.domain.model.Channel
import com.evvonia.domain.model.ContentType
import com.evvonia.domain.model.Movie
import com.evvonia.domain.model.Series

/**
 * Maps raw panel DTOs (`:data:remote` Xtream models) to the `:domain` models, building the
 * absolute stream URL for each playable item from the session [Credentials].
 *
 * Numeric stream ids are widened to [Long] and `is_adult` is folded into the adult flag.
 */
class CatalogMapper(private val credentials: Credentials) {

    /**
     * An unparseable category id maps to 0, and a negative count is clamped to 0. The adult flag
     * is set only when isAdult is exactly true, so null counts as not adult.
     */
    fun category(dto: XtreamCategory, type: ContentType, count: Int = 0): Category = Category(
        id = dto.categoryId.toLongOrNull() ?: 0L,
        name = dto.categoryName.ifBlank { "Uncategorised" },
        // A non-positive parent id means "no parent".
        parentId = dto.parentId.takeIf { it > 0L },
        type = type,
        itemCount = count.coerceAtLeast(0),
        isAdult = dto.isAdult == true,
    )

    /**
     * The stream id serves as both the domain id and xtreamStreamId. A null tvArchiveDuration
     * becomes 0 hours, and archive is on only when tvArchive is above 0.
     */
    fun channel(dto: XtreamStream): Channel = Channel(
        id = dto.streamId,
        name = dto.name.ifBlank { "Channel ${dto.streamId}" },
        logoUrl = dto.streamIcon?.takeIf { it.isNotBlank() },
        categoryId = dto.categoryId?.toLongOrNull(),
        categoryName = dto.categoryName,
        streamUrl = XtreamUrlFactory.buildPlaybackUrl(
            serverUrl = credentials.serverUrl,
            username = credentials.username,
            password = credentials.password,
            kind = XtreamStreamKind.LIVE,
            id = dto.streamId,
            containerExtension = dto.containerExtension,
        ),
        epgChannelId = dto.epgChannelId?.takeIf { it.isNotBlank() },
        number = dto.num.coerceAtLeast(0),
        hasArchive = dto.tvArchive > 0,
        archiveDurationHours = (dto.tvArchiveDuration ?: 0).coerceAtLeast(0),
        isAdult = dto.isAdult == true,
        xtreamStreamId = dto.streamId,
    )

    /**
     * A null, unparseable or negative `added` value becomes 0. The YouTube trailer is preferred
     * over `trailer` when both are present.
     */
    fun movie(dto: XtreamStream): Movie = Movie(
        id = dto.streamId,
        name = dto.name.ifBlank { "Title ${dto.streamId}" },
        // Falls back to `cover_big` when `stream_icon` is missing.
        posterUrl = (dto.streamIcon ?: dto.coverBig)?.takeIf { it.isNotBlank() },
        categoryId = dto.categoryId?.toLongOrNull(),
        categoryName = dto.categoryName,
        streamUrl = XtreamUrlFactory.buildPlaybackUrl(
            serverUrl = credentials.serverUrl,
            username = credentials.username,
            password = credentials.password,
            kind = XtreamStreamKind.MOVIE,
            id = dto.streamId,
            containerExtension = dto.containerExtension,
        ),
        containerExtension = dto.containerExtension,
        rating = parseRating(dto.rating, dto.rating5based),
        tmdbId = dto.tmdb?.toLongOrNull(),
        trailerUrl = dto.youtubeTrailer ?: dto.trailer,
        isAdult = dto.isAdult == true,
        addedAt = dto.added?.toLongOrNull()?.coerceAtLeast(0L) ?: 0L,
        xtreamStreamId = dto.streamId,
    )

    /**
     * tmdb_id wins over tmdb, and only the first backdrop_path entry is used.
     */
    fun series(dto: XtreamSeriesItem): Series = Series(
        id = dto.seriesId,
        name = dto.name.ifBlank { "Series ${dto.seriesId}" },
        // First present of cover / cover_big / movie_image.
        posterUrl = (dto.cover ?: dto.coverBig ?: dto.movieImage)?.takeIf { it.isNotBlank() },
        backdropUrl = dto.backdropPath?.firstOrNull()?.takeIf { it.isNotBlank() },
        categoryId = dto.categoryId?.toLongOrNull(),
        categoryName = dto.categoryName,
        plot = dto.plot ?: dto.description,
        cast = dto.cast,
        director = dto.director,
        genre = dto.genre,
        releaseDate = dto.releaseDate ?: dto.releaseDateAlt,
        rating = parseRating(dto.rating, dto.rating5based),
        tmdbId = (dto.tmdbId ?: dto.tmdb)?.toLongOrNull(),
        trailerUrl = dto.youtubeTrailer ?: dto.trailer,
        episodeRuntimeMinutes = dto.episodeRunTime,
        lastModifiedTimestamp = dto.lastModified?.toLongOrNull()?.coerceAtLeast(0L) ?: 0L,
        isAdult = dto.isAdult == true,
        seriesId = dto.seriesId,
    )

    /**
     * Maps one raw `get_series_info` episode to a [SeriesEpisode], building its absolute playback
     * URL from the episode id + container extension. Returns null for a row without a positive id.
     */
    fun episode(dto: XtreamEpisode): SeriesEpisode? {
        // A row whose trimmed id is non-numeric, zero or negative is dropped, so no playback URL
        // is ever built for it.
        val id = dto.id.trim().toLongOrNull()?.takeIf { it > 0L } ?: return null
        val info = dto.info
        val season = dto.season.coerceAtLeast(0)
        val episodeNumber = dto.episodeNum.coerceAtLeast(0)
        // Falls back to the name inside `info` when the outer title is blank.
        val title = dto.title.takeIf { it.isNotBlank() }
            ?: info?.name.orEmpty()
        // The placeholder title uses the raw episodeNum, so "-1" yields "Episode -1" while
        // episodeNumber is clamped to 0.
        return SeriesEpisode(
            id = id,
            season = season,
            number = episodeNumber,
            title = title.ifBlank { "Episode ${dto.episodeNum}" },
            plot = info?.plot?.takeIf { it.isNotBlank() },
            duration = info?.duration?.takeIf { it.isNotBlank() },
            imageUrl = info?.movieImage?.takeIf { it.isNotBlank() },
            // An episode streams as a "series"-kind endpoint keyed by the episode's own stream id.
            streamUrl = XtreamUrlFactory.buildPlaybackUrl(
                serverUrl = credentials.serverUrl,
                username = credentials.username,
                password = credentials.password,
                kind = XtreamStreamKind.SERIES,
                id = id,
                containerExtension = dto.containerExtension,
            ),
        )
    }

    /**
     * Takes the 10-scale `rating` when it parses and lies in 0..10, else `rating_5based` doubled
     * when it lies in 0..5, else 0.
     */
    internal fun parseRating(rating: String?, rating5based: String?): Float {
        // A 10-scale value of exactly 0 is in range and is returned, so it never falls through to
        // rating_5based. For example, rating "12" is rejected, and rating_5based "4.5" then gives
        // 9.0.
        rating?.trim()?.toFloatOrNull()?.takeIf { it in 0f..10f }?.let { return it }
        rating5based?.trim()?.toFloatOrNull()?.takeIf { it in 0f..5f }?.let { return it * 2f }
        // Reached when both ratings are null, unparseable or out of range.
        return 0f
    }
}
