/*
 * Immutable card data holding display text, an optional image and playback target, and an optional
 * open callback.
 */
package com.evvonia.desktop.ui

import com.evvonia.desktop.player.PlaybackTarget

internal data class CatalogCard(
    val id: String,
    val title: String,
    val subtitle: String?,
    val imageUrl: String?,
    val wide: Boolean,
    val target: PlaybackTarget?,
    val onOpen: (() -> Unit)? = null
)
