package com.evvonia.desktop.catalog

import com.evvonia.data.util.AdultContentClassifier
import com.evvonia.domain.model.Category

/**
 * Adult-content policy for the desktop layer: given a category and the items
 * loaded beneath it, decides whether that category is adult content. Reuses
 * `AdultContentClassifier` for the name check rather than a second definition
 * of "adult".
 */
object AdultContentPolicy {

    /**
     * `true` iff [category] is adult content: either it carries the adult flag
     * (`Category.isAdult`), or its name alone proves it
     * (`AdultContentClassifier.isAdultCategoryName`), or every item loaded
     * beneath it is itself adult-flagged (`itemFlags`, one entry per loaded
     * item; empty means the contents decide nothing and the name/flag rules
     * above decide alone). This only ever adds categories to the adult set,
     * never removes one the name/flag rules already marked adult.
     */
    fun isAdultCategory(
        category: Category,
        itemFlags: List<Boolean>,
    ): Boolean =
        category.isAdult ||
            AdultContentClassifier.isAdultCategoryName(category.name) ||
            (itemFlags.isNotEmpty() && itemFlags.all { it })
}
