/*
 * Names and orders the Browse screen's tabs, first to last.
 */
package com.evvonia.desktop.ui

/** The Browse screen's tabs, in the order they are drawn, each with the [label] on its tab. */
enum class Tab(val label: String) {
    LIVE("Live"),
    MOVIES("Movies"),
    SERIES("Series"),
}
