package com.evvonia.desktop.player

/**
 * A back end's state, with its target, position and duration in milliseconds, and the message of
 * a failure.
 */
data class PlaybackStatus(
    val state: PlaybackState = PlaybackState.IDLE,
    val target: PlaybackTarget? = null,
    val position: Long = 0L,
    val duration: Long = 0L,
    val error: String? = null,
)
