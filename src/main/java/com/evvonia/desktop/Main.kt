package com.evvonia.desktop

import androidx.compose.ui.window.application

/** Starts Box Seats: one window, whose content [`ComposableSingletons$MainKt`] holds. */
fun main() = application(content = `ComposableSingletons$MainKt`.applicationContent)
