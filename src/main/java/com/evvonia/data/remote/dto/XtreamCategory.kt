package com.evvonia.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One entry of `get_live_categories`, `get_vod_categories` or `get_series_categories`. */
@Serializable
data class XtreamCategory(
    @SerialName("category_id") val categoryId: String = "",
    @SerialName("category_name") val categoryName: String = "",
    @SerialName("parent_id") val parentId: Long = 0L,
    @SerialName("is_adult") val isAdult: Boolean? = null,
)
