/*
 * Sealed outcomes of a PIN check; AppController.submitPin turns each into PIN dialog state.
 */
package com.evvonia.desktop.session

/** Outcome of checking a PIN. */
sealed interface PinResult {
    data object Unlocked : PinResult
    /**
     * Shown as "attempt" when exactly one remains.
     */
    data class Wrong(val attemptsLeft: Int) : PinResult
    data class LockedOut(val untilEpochMs: Long) : PinResult
    data object NoPin : PinResult
}
