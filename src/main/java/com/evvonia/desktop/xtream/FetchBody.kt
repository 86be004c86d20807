package com.evvonia.desktop.xtream

import okhttp3.Request

/**
 * The panel's response body read as a string (empty when there is none). A non-2xx status
 * throws [PanelHttpException].
 */
internal fun DesktopXtreamClient.fetchBody(url: String): String {
    val request = Request.Builder().url(url).header("User-Agent", "Box Seats").build()
    // `use` closes the response even when the status check throws.
    return httpClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw PanelHttpException(response.code)
        // A missing body yields "" rather than null.
        response.body?.string().orEmpty()
    }
}
