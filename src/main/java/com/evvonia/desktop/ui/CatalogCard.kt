package com.evvonia.desktop.ui

import com.evvonia.desktop.player.PlaybackTarget

/**
 * Both target and onOpen may be null; onOpen defaults to null.
 */
private data class CatalogCard(
    val key: String,
    val title: String,
    val subtitle: String?,
    val imageUrl: String?,
    val wide: Boolean,
    val target: PlaybackTarget?,
    val onOpen: (() -> Unit)? = null
)
