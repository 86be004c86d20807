package com.evvonia.desktop.player

import kotlinx.coroutines.flow.StateFlow

/** A player the app hands its targets to: in the window through libVLC, or an outside program. */
interface PlaybackBackend {
    /** What is playing and how far it has got. */
    val status: StateFlow<PlaybackStatus>

    /** Starts [target], replacing whatever played before. */
    fun play(target: PlaybackTarget)

    /** Pauses a playing target, or resumes a paused one. */
    fun togglePause()

    /** Moves to [millis] from the start, where the back end can seek. */
    fun seekTo(millis: Long)

    /** Stops playback; the back end can play again afterwards. */
    fun stop()

    /** Frees the back end for good. */
    fun release()
}
