package com.evvonia.data.util

/** Decides from a category's name alone whether it holds adult content. */
object AdultContentClassifier {
    // Matched as whole words, so "Adults' Choice" counts and "Madult" does not.
    private val adultName = Regex("""(?<![a-z0-9])(adults?|xxx|porn|18\+)(?![a-z0-9])""")

    /** True when [name] says adult content, case-insensitive. */
    fun isAdultCategoryName(name: String): Boolean = adultName.containsMatchIn(name.lowercase())
}
