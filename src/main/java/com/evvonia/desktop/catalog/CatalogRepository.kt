/*
 * Signs a user in to a panel and builds the app's catalog of live channels, movies and series,
 * plus the season and episode listing for one series. authenticate turns the client's sign-in
 * response or HTTP error into an AuthOutcome. loadAll starts all six category and item requests at
 * once, then passes each kind's categories and mapped items through section, which counts, flags
 * and filters categories and carries adult flags down to items. load wraps loadAll and applies the
 * includeAdult setting through Catalog.visible. By default, client and mapper are both built from
 * the same credentials.
 */
package com.evvonia.desktop.catalog

import com.evvonia.data.remote.dto.XtreamCategory
import com.evvonia.desktop.session.Credentials
import com.evvonia.desktop.xtream.CatalogMapper
import com.evvonia.desktop.xtream.DesktopXtreamClient
import com.evvonia.desktop.xtream.PanelHttpException
import com.evvonia.domain.model.Category
import com.evvonia.domain.model.Channel
import com.evvonia.domain.model.ContentType
import com.evvonia.domain.model.Movie
import com.evvonia.domain.model.Series
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Everything the desktop app reads off a panel, in one place: sign-in,
 * then one fetch per catalog kind joined against its category list.
 *
 * Each kind needs two calls and they don't depend on each other, so they
 * go out in parallel. Categories with no items are dropped.
 */
class CatalogRepository(
    private val credentials: Credentials,
    val client: DesktopXtreamClient = DesktopXtreamClient(credentials),
    val mapper: CatalogMapper = CatalogMapper(credentials),
    private val includeAdult: Boolean = false,
) {

    /** Confirms the credentials and says why not when they're wrong. */
    suspend fun authenticate(): AuthOutcome {
        val response = try {
            client.authenticate()
        } catch (badLogin: PanelHttpException) {
            // Only 401 and 404 become user-facing rejections; any other status code is rethrown to
            // the caller unchanged.
            return when (badLogin.code) {
                401 -> AuthOutcome.Rejected(
                    "Wrong password for \"${credentials.username}\".",
                )
                404 -> AuthOutcome.Rejected(
                    "No line found with the username \"${credentials.username}\". Check the spelling.",
                )
                else -> throw badLogin
            }
        }

        // When accepted, blank or unparseable fields fall back: username to the one signed in
        // with, max connections to 1, active connections to 0, and expiry and a blank adult PIN to
        // null.
        val userInfo = response.userInfo
        return when {
            // Anything but exactly 1 counts as a failed login even though the call succeeded; the
            // status checks run only after this passes.
            userInfo.auth != 1 ->
                AuthOutcome.Rejected("The panel rejected these details")
            userInfo.status.equals("Disabled", ignoreCase = true) ->
                AuthOutcome.Rejected("This line has been disabled")
            userInfo.status.equals("Expired", ignoreCase = true) ->
                AuthOutcome.Rejected("This line has expired")
            else -> AuthOutcome.Accepted(
                username = userInfo.username.ifBlank { credentials.username },
                expiresAt = userInfo.expDate?.toLongOrNull(),
                maxConnections = userInfo.maxConnections.toIntOrNull() ?: 1,
                activeConnections = userInfo.activeConnections.toIntOrNull() ?: 0,
                adultPin = userInfo.adultPin.trim().ifEmpty { null },
            )
        }
    }

    /**
     * Fetches and joins everything, then hides adult content unless it is
     * included. [onProgress] reports which piece is loading.
     */
    suspend fun load(onProgress: (String) -> Unit = {}): Catalog =
        loadAll(onProgress).visible(includeAdult)

    /** Fetches and joins everything in one pass, adult content included. */
    suspend fun loadAll(onProgress: (String) -> Unit = {}): Catalog = coroutineScope {
        // Reported once, before any request starts, since all three kinds load together.
        onProgress("Loading channels, movies and series…")

        // All six requests run concurrently inside coroutineScope; if one throws, the scope
        // cancels the rest and loadAll rethrows that failure.
        val liveCats = async { client.liveCategories() }
        val liveItems = async { client.liveStreams() }
        val vodCats = async { client.vodCategories() }
        val vodItems = async { client.vodStreams() }
        val seriesCats = async { client.seriesCategories() }
        val seriesItems = async { client.seriesList() }

        // Awaits happen in order, so channels are built once both live results arrive while movie
        // and series requests may still be running. In the sort, number == 0 compares false before
        // true, so numbers 0, 5, 2 come out as 2, 5, 0, with ties broken by name.
        val channels = section(
            categories = liveCats.await(),
            kind = ContentType.LIVE,
            items = liveItems.await().map(mapper::channel),
            categoryOf = Channel::categoryId,
            isAdultItem = Channel::isAdult,
            markAdult = { it.copy(isAdult = true) },
        ).let { section ->
            // Unnumbered channels (number 0) go to the end of the list.
            section.copy(
                items = section.items.sortedWith(
                    compareBy({ it.number == 0 }, { it.number }, { it.name }),
                ),
            )
        }
        val movies = section(
            categories = vodCats.await(),
            kind = ContentType.MOVIE,
            items = vodItems.await().map(mapper::movie),
            categoryOf = Movie::categoryId,
            isAdultItem = Movie::isAdult,
            markAdult = { it.copy(isAdult = true) },
        ).let { section ->
            // Newest first.
            section.copy(items = section.items.sortedByDescending { it.addedAt })
        }
        val series = section(
            categories = seriesCats.await(),
            kind = ContentType.SERIES,
            items = seriesItems.await().map(mapper::series),
            categoryOf = Series::categoryId,
            isAdultItem = Series::isAdult,
            markAdult = { it.copy(isAdult = true) },
        ).let { section ->
            section.copy(items = section.items.sortedBy { it.name })
        }

        // This catalog still holds adult items; only load filters them.
        Catalog(
            live = channels,
            movies = movies,
            series = series,
        )
    }

    /** Fetches one series' seasons and episodes. */
    suspend fun seriesDetail(series: Series): SeriesDetail {
        // Prefer the panel's series id, falling back to ours.
        val panelId = series.seriesId.takeIf { it > 0 } ?: series.id
        // Example: a series with seriesId 0 and id 42 is requested as 42.
        val response = client.seriesInfo(panelId)

        // Episodes the mapper returns null for are dropped; toSortedMap orders seasons ascending,
        // so season 0 comes first and is called Specials unless a season block names it.
        val episodes = response.episodes.values.flatten()
            .mapNotNull { mapper.episode(it) }
            .groupBy { it.season }
            .toSortedMap()
            .map { (seasonNumber, inSeason) ->
                // Season names come from the season blocks, when the panel sends one.
                val named = response.seasons.firstOrNull { it.seasonNumber == seasonNumber }
                SeasonEpisodes(
                    number = seasonNumber,
                    name = named?.name?.takeIf { it.isNotBlank() }
                        ?: if (seasonNumber > 0) "Season $seasonNumber" else "Specials",
                    episodes = inSeason.sortedBy { it.number },
                )
            }

        // The series' own plot wins; the panel's info plot is used only when that is null.
        return SeriesDetail(
            series = series,
            plot = series.plot ?: response.info?.plot,
            seasons = episodes,
        )
    }

    internal fun <T> section(
        categories: List<XtreamCategory>,
        kind: ContentType,
        items: List<T>,
        categoryOf: (T) -> Long?,
        isAdultItem: (T) -> Boolean,
        markAdult: (T) -> T,
    ): CatalogSection<T> {
        // Items with a null category land under a null key that no lookup below reaches, so they
        // count toward no category but still stay in the section's items.
        val grouped = items.groupBy(categoryOf)
        val built = categories.map { dto ->
            val id = dto.categoryId.toLongOrNull() ?: 0L
            val inCategory = grouped[id].orEmpty()
            // The item count is handed to the mapper; categories whose resulting itemCount is zero
            // are dropped, and the rest are sorted case-insensitively by name.
            val category = mapper.category(dto, kind, inCategory.size)
            category.copy(
                isAdult = AdultContentPolicy.isAdultCategory(
                    category = category,
                    itemFlags = inCategory.map(isAdultItem),
                ),
            )
        }
            .filter { it.itemCount > 0 }
            .sortedBy { it.name.lowercase() }

        // Items in an adult category are marked adult too.
        val adultCategoryIds = built.filter(Category::isAdult).map(Category::id).toHashSet()
        // Only items not already adult whose category survived filtering and is adult go through
        // markAdult; all others are kept as they are, in their original order.
        val markedItems = items.map { item ->
            if (!isAdultItem(item) && categoryOf(item) in adultCategoryIds) markAdult(item) else item
        }

        return CatalogSection(
            categories = built,
            items = markedItems,
        )
    }
}
