package com.evvonia.desktop.catalog

/**
 * Outcome of an authentication attempt, as a sealed type rather than an
 * exception: either accepted with the account status, or rejected with a reason.
 */
sealed interface AuthOutcome {
    /**
     * Accepted. Carries the account status: username, expiry, connection
     * counts and the optional adult PIN.
     */
    data class Accepted(
        val username: String,
        val expiresAt: Long?,
        val maxConnections: Int,
        val activeConnections: Int,
        val adultPin: String? = null,
    ) : AuthOutcome

    /**
     * Rejected carries only the reason, never any account status.
     */
    data class Rejected(
        val reason: String,
    ) : AuthOutcome
}
