package com.evvonia.data.remote.xtream

/**
 * The three kinds of stream address a panel serves, with the path segment of each and the
 * container used when the panel names none.
 */
enum class XtreamStreamKind(val path: String, val defaultExtension: String) {
    LIVE("live", "ts"),
    MOVIE("movie", "mp4"),
    SERIES("series", "mp4"),
}
