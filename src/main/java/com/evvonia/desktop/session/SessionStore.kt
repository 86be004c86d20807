package com.evvonia.desktop.session

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Properties

/**
 * The remembered account, kept in a small properties file under the user's home.
 *
 * @param file where the account is kept; tests point it elsewhere.
 */
class SessionStore(
    private val file: Path = Paths.get(System.getProperty("user.home"), ".box-seats", "session.properties"),
) {
    /** The remembered account, or null when none is saved or the file is unreadable. */
    fun load(): Credentials? {
        if (!Files.isRegularFile(file)) return null
        val props = runCatching { Properties().apply { Files.newBufferedReader(file).use(::load) } }
            .getOrNull() ?: return null
        return Credentials(
            serverUrl = props.getProperty(SERVER) ?: return null,
            username = props.getProperty(USERNAME) ?: return null,
            password = props.getProperty(PASSWORD) ?: return null,
        )
    }

    /** Remembers [credentials], replacing any account saved before. */
    fun save(credentials: Credentials) {
        Files.createDirectories(file.toAbsolutePath().parent)
        val props = Properties().apply {
            setProperty(SERVER, credentials.serverUrl)
            setProperty(USERNAME, credentials.username)
            setProperty(PASSWORD, credentials.password)
        }
        Files.newBufferedWriter(file).use { props.store(it, "Box Seats account") }
    }

    /** Forgets the remembered account. */
    fun clear() {
        Files.deleteIfExists(file)
    }

    private companion object {
        const val SERVER = "server"
        const val USERNAME = "username"
        const val PASSWORD = "password"
    }
}
