/*
 * Fetches the panel's catalogue for one set of credentials and decodes each answer into an Xtream
 * DTO. Every public call names only its `action` and its result type, and the shared private `get`
 * does the rest: it builds the `player_api.php` address with the credentials, fetches the body on
 * the IO dispatcher and decodes it with one lenient `Json`. `authenticate` sends no action, so the
 * panel answers with the line's account details instead of a list. The calls keep no state between
 * them, so they can be made in any order.
 */
package com.evvonia.desktop.xtream

import com.evvonia.data.remote.dto.XtreamAuthResponse
import com.evvonia.data.remote.dto.XtreamCategory
import com.evvonia.data.remote.dto.XtreamSeriesInfo
import com.evvonia.data.remote.dto.XtreamSeriesItem
import com.evvonia.data.remote.dto.XtreamStream
import com.evvonia.desktop.session.Credentials
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * The panel's `player_api.php` calls, one request each, decoded into the Xtream DTOs.
 *
 * Every call is a suspend call that does its blocking I/O on [Dispatchers.IO], since callers run
 * on the window's UI scope.
 */
class DesktopXtreamClient(private val credentials: Credentials) {
    /** The HTTP client every request goes through. */
    val httpClient: OkHttpClient = OkHttpClient()

    /** The line's account status; no action. */
    suspend fun authenticate(): XtreamAuthResponse = get(null)

    /** Live categories. */
    suspend fun liveCategories(): List<XtreamCategory> = get("get_live_categories")

    /** Live channels. */
    suspend fun liveStreams(): List<XtreamStream> = get("get_live_streams")

    /** Movie categories. */
    suspend fun vodCategories(): List<XtreamCategory> = get("get_vod_categories")

    /** Movies. */
    suspend fun vodStreams(): List<XtreamStream> = get("get_vod_streams")

    /** Series categories. */
    suspend fun seriesCategories(): List<XtreamCategory> = get("get_series_categories")

    /** Series summaries. */
    suspend fun seriesList(): List<XtreamSeriesItem> = get("get_series")

    /** One series' seasons, info and episodes. */
    suspend fun seriesInfo(id: Long): XtreamSeriesInfo = get("get_series_info", "series_id" to id.toString())

    private suspend inline fun <reified T> get(action: String?, vararg extra: Pair<String, String>): T {
        // The URL builder encodes the credentials, so a password with '&' or spaces stays intact.
        val url = "${credentials.serverUrl.trimEnd('/')}/player_api.php".toHttpUrl().newBuilder()
            .addQueryParameter("username", credentials.username)
            .addQueryParameter("password", credentials.password)
            .apply {
                // A null action adds no parameter, which is how the panel tells an account query
                // from a list query.
                action?.let { addQueryParameter("action", it) }
                // Extras go after the action; only `seriesInfo` passes one.
                extra.forEach { (name, value) -> addQueryParameter(name, value) }
            }
            .build()
        // The address is built on the caller's dispatcher, and both the fetch and the decode run
        // on IO. A body that does not fit `T` fails here and the error reaches the caller.
        return withContext(Dispatchers.IO) { json.decodeFromString<T>(fetchBody(url.toString())) }
    }

    /**
     * One parser is shared by every client and every call.
     */
    private companion object {
        // Panels add fields freely; only the ones the DTOs name are read.
        val json = Json { ignoreUnknownKeys = true }
    }
}
