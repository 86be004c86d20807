/*
 * Runs the user's jobs through `AppController` on `runBlocking`'s scope. Each test gets a fresh
 * test panel and a session file in its own temp folder. Sign-in and series loads finish in the
 * background, so tests poll the controller's state with `until` instead of waiting on a result.
 * `signedIn` signs in without saving the account and fails with the controller's `errorMessage`
 * unless Browse is reached.
 */
package com.evvonia.desktop.ui

import com.evvonia.desktop.TestPanel
import com.evvonia.desktop.player.PlaybackTarget
import com.evvonia.desktop.session.AdultContentLock
import com.evvonia.desktop.session.Credentials
import com.evvonia.desktop.session.SessionStore
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The user's jobs, each through AppController with the real repository, client and mapper. */
class AppControllerJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, closed after
     * that test.
     */
    private val panel = TestPanel()

    @TempDir
    lateinit var home: Path

    private val store by lazy { SessionStore(home.resolve("session.properties")) }

    @AfterEach
    fun closePanel() = panel.close()

    private fun demo(password: String = "pw") = Credentials(panel.url, "demo", password)

    /**
     * Checks every 10 ms and fails with a timeout after 10 seconds.
     */
    private suspend fun until(condition: () -> Boolean) = withTimeout(10_000) {
        while (!condition()) delay(10)
    }

    /**
     * The controller is given `runBlocking`'s scope, so its jobs run on the test thread, and they
     * make progress only while `until` is suspended in `delay`.
     */
    private suspend fun CoroutineScope.signedIn(
        credentials: Credentials = demo(),
        lock: AdultContentLock = AdultContentLock(),
    ): AppController = AppController(this, store, adultLock = lock).apply {
        signIn(credentials, remember = false)
        until { screen != Screen.Loading }
        assertEquals(Screen.Browse, screen, errorMessage)
    }

    @Test
    fun `sign in shows Browse with the line summary, and each failure comes back to Login with its message`() = runBlocking {
        val controller = signedIn()
        // The demo line reports 1 active and 2 allowed connections, and its expiry timestamp
        // renders as a date.
        assertEquals("demo · 1/2 connections · expires 2031-01-01", controller.lineSummary)

        // Three failures are covered: a password the panel answers with 401, a blank password, and
        // port 1 on loopback, which cannot be reached. The last message goes on with the error's
        // details, which is why only the start is compared.
        val failures = mapOf(
            demo("nope") to "Wrong password for \"demo\".",
            Credentials(panel.url, "demo", " ") to "Username and password are both required.",
            Credentials("http://127.0.0.1:1", "demo", "pw") to "Could not reach the panel:",
        )
        failures.forEach { (credentials, message) ->
            val c = AppController(this, store)
            c.signIn(credentials, remember = false)
            until { c.screen == Screen.Login }
            assertTrue(c.errorMessage!!.startsWith(message), c.errorMessage)
        }
    }

    @Test
    fun `remember keeps the account for the next start, unticked forgets it`() = runBlocking {
        AppController(this, store).apply { signIn(demo(), remember = true); until { screen == Screen.Browse } }
        // A second controller on the same store file reads the saved account.
        assertEquals(demo(), AppController(this, store).savedCredentials)

        AppController(this, store).apply { signIn(demo(), remember = false); until { screen == Screen.Browse } }
        // Signing in with remember off erases the account saved before.
        assertNull(AppController(this, store).savedCredentials)
    }

    @Test
    fun `browse lists categories by name without empty or adult ones, numbered channels first, newest movies first`() =
        runBlocking {
            val catalog = signedIn().catalog
            // Category 3 is adult and category 4 is empty, so both are hidden, and the rest are
            // sorted by name. News holds channels 11 and 13 and Sports holds 12, which gives the
            // counts 2 and 1.
            assertEquals(listOf("News", "Sports"), catalog.live.categories.map { it.name })
            assertEquals(listOf(2, 1), catalog.live.categories.map { it.itemCount })
            // Numbered channels come first by number, Beta (3) then Alpha (7), and Zeta, numbered
            // 0, goes last. Late is left out with its adult category.
            assertEquals(listOf("Beta", "Alpha", "Zeta"), catalog.live.items.map { it.name })
            assertEquals(listOf("Films"), catalog.movies.categories.map { it.name })
            // Blue sits in the "XXX" category and is hidden. New (added 200) comes before Old
            // (100).
            assertEquals(listOf("New", "Old"), catalog.movies.items.map { it.name })
            assertEquals(listOf("Gone", "Show"), catalog.series.items.map { it.name })
            // Beta's address is built from the panel URL, the credentials and stream id 13.
            assertEquals("${panel.url}/live/demo/pw/13.ts", catalog.live.items.first().streamUrl)
        }

    @Test
    fun `a series opens its seasons with Specials first, one without detail shows the error, back returns to Browse`() =
        runBlocking {
            val controller = signedIn()
            val (gone, show) = controller.catalog.series.items

            controller.openSeries(show)
            until { controller.seriesDetail != null }
            val seasons = controller.seriesDetail!!.seasons
            // Season 0 is named "Specials" and placed first. Season 1 keeps its panel name, and
            // season 2's blank name becomes "Season 2".
            assertEquals(listOf("Specials", "Pilot Year", "Season 2"), seasons.map { it.name })
            // Episodes are sorted by number, so 40 comes before 41. The episode with id "x" is
            // dropped.
            assertEquals(listOf(listOf(30L), listOf(40L, 41L), listOf(52L)), seasons.map { s -> s.episodes.map { it.id } })
            assertEquals("A show.", controller.seriesDetail!!.plot)

            controller.openSeries(gone)
            until { controller.seriesError != null }
            // The test panel has no details for series 32, so the 404 comes back as this message.
            assertEquals("The episode list would not load: HTTP 404 from the panel", controller.seriesError)
            controller.closeSeries()
            assertEquals(Screen.Browse, controller.screen)
        }

    @Test
    fun `sign out returns to Login with the catalogue, summary and saved account gone`() = runBlocking {
        val controller = AppController(this, store)
        controller.signIn(demo(), remember = true)
        until { controller.screen == Screen.Browse }

        // Signing out clears the saved account even though it was remembered at sign-in.
        controller.signOut()
        assertEquals(Screen.Login, controller.screen)
        assertTrue(controller.catalog.isEmpty)
        assertNull(controller.lineSummary)
        assertNull(controller.savedCredentials)
    }

    @Test
    fun `adult content shows after the right PIN, locks out after wrong ones, and hides again`() = runBlocking {
        // The clock is fixed, so the 5-minute lockout cannot run out during the test.
        val controller = signedIn(lock = AdultContentLock { 1_000_000L })
        controller.requestShowAdult()
        // The PIN length comes from the demo line's four-digit `adult_pin`.
        assertEquals(PinDialogState(pinLength = 4), controller.pinDialog)
        controller.submitPin("0000")
        assertEquals("Wrong PIN. 2 attempts left.", controller.pinDialog!!.message)

        controller.submitPin("4321")
        assertTrue(controller.adultUnlocked)
        assertNull(controller.pinDialog)
        // Blue (added 300) now shows, first by newest.
        assertEquals(listOf("Blue", "New", "Old"), controller.catalog.movies.items.map { it.name })

        controller.tab = Tab.LIVE
        // Category 3 is the adult live category, and hiding adult content must clear it.
        controller.selectedCategoryId = 3
        controller.hideAdult()
        assertFalse(controller.adultUnlocked)
        assertNull(controller.selectedCategoryId)
        assertEquals(listOf("New", "Old"), controller.catalog.movies.items.map { it.name })

        // The earlier right PIN reset the count, so it takes three wrong PINs here to lock out,
        // after which input is disabled.
        repeat(3) { controller.submitPin("0000") }
        assertEquals(PinDialogState("Too many wrong PINs. Try again in 5 minutes.", isError = true, inputEnabled = false), controller.pinDialog)

        val noPin = signedIn(Credentials(panel.url, "nopin", "pw"))
        noPin.requestShowAdult()
        // The "nopin" line has no `adult_pin`, so the dialog only explains and takes no input.
        assertEquals(PinDialogState(NO_PIN_MESSAGE, inputEnabled = false), noPin.pinDialog)
    }

    @Test
    fun `play shows the player and stop returns to the screen it came from`() = runBlocking {
        val controller = signedIn()
        val target = PlaybackTarget("Beta", "${panel.url}/live/demo/pw/13.ts", isLive = true)

        controller.play(target)
        // The screen switches as soon as `play` is called; the backend reports the target later.
        assertEquals(Screen.Playing, controller.screen)
        until { controller.backend?.status?.value?.target == target }

        controller.stopPlayback()
        assertEquals(Screen.Browse, controller.screen)
        // The test releases the backend itself, since stopping leaves it in place.
        controller.backend!!.release()
    }
}
