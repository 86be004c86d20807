/*
 * Gives each category the kind of catalogue it belongs to.
 */
package com.evvonia.domain.model

/** The three kinds of catalogue a panel serves. */
enum class ContentType {
    LIVE,
    MOVIE,
    SERIES,
}
