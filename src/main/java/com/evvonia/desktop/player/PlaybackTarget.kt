package com.evvonia.desktop.player

/**
 * Something to play: its [title], stream [url], whether it is live, and a line shown under the
 * title (a category or a season name).
 */
data class PlaybackTarget(
    val title: String,
    val url: String,
    val isLive: Boolean,
    val subtitle: String? = null,
)
