package com.evvonia.desktop.session

/** What a user types to sign in to a panel. */
data class Credentials(
    val serverUrl: String,
    val username: String,
    val password: String,
) {
    /** Both the username and the password are filled in. */
    val isComplete: Boolean get() = username.isNotBlank() && password.isNotBlank()
}
