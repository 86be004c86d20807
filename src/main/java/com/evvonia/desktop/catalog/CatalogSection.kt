package com.evvonia.desktop.catalog

import com.evvonia.domain.model.Category

/** One kind's categories and the items under them. */
data class CatalogSection<T>(
    val categories: List<Category> = emptyList(),
    val items: List<T> = emptyList(),
)
