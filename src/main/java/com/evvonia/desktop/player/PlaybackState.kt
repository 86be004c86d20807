package com.evvonia.desktop.player

/** Where a back end is in playing its target. */
enum class PlaybackState {
    IDLE,
    OPENING,
    PLAYING,
    PAUSED,
    ENDED,
    FAILED,
}
