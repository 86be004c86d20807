/*
 * Each case queues one canned answer on a fresh mock server, runs `CatalogRepository.authenticate`
 * against it and compares the `AuthOutcome`. This covers rejections, errors that are rethrown, and
 * the fallbacks for unreadable account fields.
 */
package com.evvonia.desktop.catalog

import com.evvonia.desktop.session.Credentials
import com.evvonia.desktop.xtream.PanelHttpException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** authenticate's branches, each against one answer of a test-served panel. */
class CatalogRepositoryTest {

    /**
     * `use` shuts the server down afterwards, and the single queued response serves the one
     * request. `runBlocking` bridges to the suspend call.
     */
    private fun authenticate(response: MockResponse): AuthOutcome = MockWebServer().use { server ->
        server.enqueue(response)
        val credentials = Credentials(server.url("/").toString(), "ann", "pw")
        runBlocking { CatalogRepository(credentials).authenticate() }
    }

    /**
     * Wraps the given JSON fields in the `user_info` object the panel returns.
     */
    private fun userInfo(fields: String) = MockResponse().setBody("""{"user_info":{$fields}}""")

    @Test
    fun `rejections name the reason, and a status other than 401 or 404 is rethrown`() {
        assertEquals(
            AuthOutcome.Rejected("No line found with the username \"ann\". Check the spelling."),
            authenticate(MockResponse().setResponseCode(404)),
        )
        // When `auth` is 0, the line is rejected even though no status is given.
        assertEquals(AuthOutcome.Rejected("The panel rejected these details"), authenticate(userInfo(""""auth":0""")))
        assertEquals(
            AuthOutcome.Rejected("This line has been disabled"),
            authenticate(userInfo(""""auth":1,"status":"disabled"""")),
        )
        assertEquals(
            AuthOutcome.Rejected("This line has expired"),
            authenticate(userInfo(""""auth":1,"status":"Expired"""")),
        )
        // A status other than 401 or 404 does not become `Rejected`; the exception carries the
        // HTTP code.
        val error = assertThrows<PanelHttpException> { authenticate(MockResponse().setResponseCode(503)) }
        assertEquals(503, error.code)
    }

    @Test
    fun `an accepted line falls back on unreadable counts, expiry and a blank PIN`() {
        // Each field is unreadable: an expiry of "never", a non-numeric connection limit, an empty
        // active count and a blank PIN.
        val outcome = authenticate(
            userInfo(""""auth":1,"status":"Active","exp_date":"never","max_connections":"x","active_cons":"","adult_pin":" """"),
        )
        // The body has no username, so the outcome carries the typed "ann". The unreadable expiry
        // becomes null, the limit falls back to 1 and the active count falls back to 0.
        assertEquals(AuthOutcome.Accepted("ann", expiresAt = null, maxConnections = 1, activeConnections = 0), outcome)
    }
}
