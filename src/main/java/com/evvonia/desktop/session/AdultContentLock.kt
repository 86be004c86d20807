package com.evvonia.desktop.session

/**
 * Guards adult content behind the line's PIN, per account, for the run of the program.
 *
 * [MAX_ATTEMPTS] wrong PINs in a row lock the account out for [LOCKOUT_MINUTES].
 *
 * @param clock epoch milliseconds; tests set their own.
 */
class AdultContentLock(private val clock: () -> Long = System::currentTimeMillis) {

    private class State(
        var wrongTries: Int = 0,
        var lockedOutUntil: Long? = null,
        var unlockedWithPin: String? = null,
    )

    private val states = HashMap<Credentials, State>()

    /** The clock that lockouts are measured on. */
    fun now(): Long = clock()

    /** Checks [entered] against the line's [pin] for [account]. */
    fun verify(account: Credentials, pin: String?, entered: String): PinResult {
        if (pin.isNullOrBlank()) return PinResult.NoPin
        lockedOutUntil(account)?.let { return PinResult.LockedOut(it) }
        val state = states.getOrPut(account, ::State)
        if (entered == pin) {
            state.wrongTries = 0
            state.unlockedWithPin = pin
            return PinResult.Unlocked
        }
        state.wrongTries++
        if (state.wrongTries < MAX_ATTEMPTS) return PinResult.Wrong(MAX_ATTEMPTS - state.wrongTries)
        // The tries start over once the lockout has passed.
        state.wrongTries = 0
        val until = now() + LOCKOUT_MINUTES * 60_000L
        state.lockedOutUntil = until
        return PinResult.LockedOut(until)
    }

    /** When [account]'s lockout ends, or null when it is not locked out. */
    fun lockedOutUntil(account: Credentials): Long? =
        states[account]?.lockedOutUntil?.takeIf { it > now() }

    /** True when [account] was unlocked with this same [pin] and not locked again since. */
    fun isUnlocked(account: Credentials, pin: String?): Boolean =
        !pin.isNullOrBlank() && states[account]?.unlockedWithPin == pin

    /** Locks [account] again; the PIN is asked for next time. */
    fun lock(account: Credentials) {
        states[account]?.unlockedWithPin = null
    }

    companion object {
        /** Wrong PINs in a row before a lockout. */
        const val MAX_ATTEMPTS = 3

        /** How long a lockout lasts. */
        const val LOCKOUT_MINUTES = 5
    }
}
