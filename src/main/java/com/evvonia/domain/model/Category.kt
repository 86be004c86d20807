package com.evvonia.domain.model

/**
 * One panel category of a single [type].
 *
 * @property parentId the parent category, or null when it has none.
 * @property itemCount how many loaded items sit in this category.
 */
data class Category(
    val id: Long,
    val name: String,
    val parentId: Long?,
    val type: ContentType,
    val itemCount: Int,
    val isAdult: Boolean,
)
