package com.evvonia.domain.model

/**
 * One live channel.
 *
 * @property number the panel's channel number; 0 when the channel has none.
 * @property streamUrl the absolute address the player opens.
 */
data class Channel(
    val id: Long,
    val name: String,
    val logoUrl: String?,
    val categoryId: Long?,
    val categoryName: String?,
    val streamUrl: String,
    val epgChannelId: String?,
    val number: Int,
    val hasArchive: Boolean,
    val archiveDurationHours: Int,
    val isAdult: Boolean,
    val xtreamStreamId: Long,
)
