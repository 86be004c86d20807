package com.evvonia.desktop.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvonia.desktop.catalog.AuthOutcome
import com.evvonia.desktop.catalog.Catalog
import com.evvonia.desktop.catalog.CatalogRepository
import com.evvonia.desktop.catalog.SeriesDetail
import com.evvonia.desktop.player.ExternalPlaybackBackend
import com.evvonia.desktop.player.PlaybackBackend
import com.evvonia.desktop.player.PlaybackTarget
import com.evvonia.desktop.player.VlcPlaybackBackend
import com.evvonia.desktop.player.VlcRuntime
import com.evvonia.desktop.session.AdultContentLock
import com.evvonia.desktop.session.Credentials
import com.evvonia.desktop.session.PinResult
import com.evvonia.desktop.session.SessionStore
import com.evvonia.domain.model.Series
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/** User-facing line when there is no PIN. */
const val NO_PIN_MESSAGE =
    "No PIN on this line — contact support."

fun Credentials.normalized(): Credentials = copy(
    serverUrl = serverUrl.trim().trimEnd('/').let { u ->
        if (u.startsWith("http://") || u.startsWith("https://")) u else "http://$u"
    },
    username = username.trim(),
    password = password.trim(),
)

/**
 * Holds the app's state and wires sign-in, the catalogue, series details, the adult-content lock
 * and the playback back end together.
 */
class AppController(
    private val scope: CoroutineScope,
    private val sessionStore: SessionStore = SessionStore(),
    private val repositoryFactory: (Credentials) -> CatalogRepository = { CatalogRepository(it) },
    private val adultLock: AdultContentLock = AdultContentLock(),
) {
    var screen: Screen by mutableStateOf<Screen>(Screen.Login)
        private set

    var statusLine: String by mutableStateOf("")
        private set
    var errorMessage: String? by mutableStateOf(null)
        private set

    var catalog: Catalog by mutableStateOf(Catalog())
        private set

    /** Which catalogue tab is in front. */
    var tab: Tab by mutableStateOf(Tab.MOVIES)

    /** The selected category, or `null` when none is selected. */
    var selectedCategoryId: Long? by mutableStateOf(null)

    /** The current search text. */
    var searchQuery: String by mutableStateOf("")

    var lineSummary: String? by mutableStateOf(null)
        private set

    /** The series currently open in the detail view, and its fetched detail. */
    var currentSeries: Series? by mutableStateOf(null)
        private set
    var seriesDetail: SeriesDetail? by mutableStateOf(null)
        internal set
    var seriesError: String? by mutableStateOf(null)
        internal set

    /** Whether adult content is currently shown. */
    var adultUnlocked: Boolean by mutableStateOf(false)
        private set
    var pinDialog: PinDialogState? by mutableStateOf(null)
        private set

    /** The account the session store remembers; read afresh, so a sign-out's clear shows. */
    val savedCredentials: Credentials? get() = sessionStore.load()

    /** The player back end in use; `null` until the first playback. */
    var backend: PlaybackBackend? by mutableStateOf(null)
        private set

    /** The full catalogue, adult content included; [catalog] is the visible part of it. */
    private var fullCatalog: Catalog = Catalog()
    private var account: Credentials? = null
    private var adultPin: String? = null

    /** The screen to return to when playback stops. */
    private var screenBeforePlayback: Screen = Screen.Browse

    /** True when playback runs inside the app through VLC. */
    val isEmbeddedPlayback: Boolean get() = backend is VlcPlaybackBackend

    /** Picks VLC if it is available and warms it up off the UI thread, else an external player. */
    private val backendReady: Deferred<PlaybackBackend> by lazy {
        // async starts as soon as this lazy value is first read. start() in signIn only forces
        // that read, and calling it on a job that is already running does nothing.
        scope.async(Dispatchers.IO) {
            VlcRuntime
                .takeIf { it.isAvailable }
                ?.let {
                    // If building or warming up VLC throws, the result is null and the external
                    // player is used instead.
                    runCatching { VlcPlaybackBackend().also(VlcPlaybackBackend::warmUp) }.getOrNull()
                }
                ?: ExternalPlaybackBackend()
        }
    }
    private var repository: CatalogRepository? = null
    private var seriesJob: Job? = null
    private var playJob: Job? = null

    fun signIn(credentials: Credentials, remember: Boolean) {
        // Incomplete credentials are rejected here without contacting the panel or leaving the
        // login screen.
        if (!credentials.isComplete) {
            errorMessage = "Username and password are both required."
            return
        }
        errorMessage = null
        screen = Screen.Loading
        statusLine = "Checking the line…"

        scope.launch {
            val repo = repositoryFactory(credentials.normalized())
            // Any failure here, network or otherwise, returns to the login screen. The exception's
            // class name is shown when it has no message.
            val outcome = try {
                repo.authenticate()
            } catch (t: Throwable) {
                fail("Could not reach the panel: ${t.message ?: t::class.simpleName}")
                return@launch
            }
            when (outcome) {
                is AuthOutcome.Rejected -> fail(outcome.reason)
                is AuthOutcome.Accepted -> {
                    lineSummary = buildLineSummary(outcome)
                    // Start preparing the player while the catalogue loads.
                    backendReady.start()
                    repository = repo
                    account = credentials.normalized()
                    adultPin = outcome.adultPin
                    // Whether adult content starts visible depends on the lock's state for this
                    // account and this line's PIN.
                    adultUnlocked = adultLock.isUnlocked(credentials.normalized(), outcome.adultPin)
                    // Not remembering also clears any account saved earlier.
                    if (remember) sessionStore.save(credentials.normalized()) else sessionStore.clear()
                    loadCatalog(repo)
                }
            }
        }
    }

    private suspend fun loadCatalog(repository: CatalogRepository) {
        statusLine = "Loading the catalogue…"
        val loaded = try {
            repository.loadAll { statusLine = it }
        } catch (t: Throwable) {
            fail("The catalogue would not load: ${t.message}")
            return
        }
        // The full catalogue is kept so showing or hiding adult content refilters it without
        // reloading.
        fullCatalog = loaded
        catalog = loaded.visible(adultUnlocked)
        // The old selection may refer to a category from a previous catalogue.
        selectedCategoryId = null
        screen = Screen.Browse
        statusLine = ""
    }

    fun signOut() {
        // Jobs are cancelled first so in-flight fetches or plays cannot write state after the
        // fields below are reset.
        playJob?.cancel()
        seriesJob?.cancel()
        repository = null
        currentSeries = null
        seriesDetail = null
        backend?.stop()
        sessionStore.clear()
        catalog = Catalog()
        fullCatalog = Catalog()
        account = null
        adultPin = null
        adultUnlocked = false
        pinDialog = null
        lineSummary = null
        screen = Screen.Login
    }

    /**
     * Opens the PIN dialog for showing adult content. [submitPin] performs the check.
     */
    fun requestShowAdult() {
        val account = account ?: return
        val pin = adultPin
        pinDialog = when {
            // With no PIN on the line, the dialog opens read-only and can never unlock.
            pin.isNullOrBlank() ->
                PinDialogState(message = NO_PIN_MESSAGE, inputEnabled = false)
            else -> adultLock.lockedOutUntil(account)?.let {
                PinDialogState(
                    message = lockoutMessage(it),
                    inputEnabled = false,
                )
            } ?: PinDialogState(pinLength = adultPin?.length)
        }
    }

    fun submitPin(entered: String) {
        val account = account ?: return
        when (val result = adultLock.verify(account, adultPin, entered)) {
            PinResult.Unlocked -> {
                setAdultVisible(true)
                pinDialog = null
            }
            is PinResult.Wrong -> pinDialog = PinDialogState(
                message = "Wrong PIN. ${result.attemptsLeft} " +
                    "${if (result.attemptsLeft == 1) "attempt" else "attempts"} left.",
                isError = true,
                pinLength = adultPin?.length,
            )
            is PinResult.LockedOut -> pinDialog = PinDialogState(
                message = lockoutMessage(result.untilEpochMs),
                isError = true,
                inputEnabled = false,
            )
            PinResult.NoPin -> pinDialog = PinDialogState(
                message = NO_PIN_MESSAGE,
                inputEnabled = false,
            )
        }
    }

    fun dismissPinDialog() {
        pinDialog = null
    }

    /** Hides adult content again and locks it for the signed-in account. */
    fun hideAdult() {
        // Locking needs a signed-in account. The catalogue is hidden regardless.
        account?.let(adultLock::lock)
        setAdultVisible(false)
    }

    private fun setAdultVisible(visible: Boolean) {
        adultUnlocked = visible
        catalog = fullCatalog.visible(visible)
        // A selected category that is no longer visible in the current tab resets the selection.
        val selected = selectedCategoryId
        if (selected != null) {
            // Only the current tab's categories are checked, since the selection belongs to that
            // tab.
            val categories = when (tab) {
                Tab.LIVE -> catalog.live.categories
                Tab.MOVIES -> catalog.movies.categories
                Tab.SERIES -> catalog.series.categories
            }
            if (categories.none { it.id == selected }) {
                selectedCategoryId = null
            }
        }
    }

    private fun lockoutMessage(untilEpochMs: Long): String {
        // Rounds the remaining time up to whole minutes: 61,000 ms left gives (61,000 + 59,999) /
        // 60,000 = 2 minutes. Zero or negative time left still reads as 1 minute.
        val minutes = ((untilEpochMs - adultLock.now() + 59_999) / 60_000).coerceAtLeast(1)
        return "Too many wrong PINs. Try again in $minutes ${if (minutes == 1L) "minute" else "minutes"}."
    }

    /** Opens a series and fetches its detail. */
    fun openSeries(series: Series) {
        currentSeries = series
        seriesDetail = null
        seriesError = null
        screen = Screen.SeriesDetail
        loadSeriesDetail()
    }

    /** (Re)fetches the open series' episode list. */
    fun loadSeriesDetail() {
        val series = currentSeries ?: return
        val repo = repository ?: return
        seriesError = null
        // This cancels any earlier fetch so a slow reply for a previous series cannot overwrite
        // the detail of the one now open.
        seriesJob?.cancel()
        seriesJob = scope.launch {
            try {
                seriesDetail = repo.seriesDetail(series)
            } catch (t: CancellationException) {
                throw t
            } catch (t: Throwable) {
                seriesError = "The episode list would not load: ${t.message ?: t::class.simpleName}"
            }
        }
    }

    fun closeSeries() {
        seriesJob?.cancel()
        currentSeries = null
        seriesDetail = null
        seriesError = null
        screen = Screen.Browse
    }

    fun play(target: PlaybackTarget) {
        errorMessage = null
        // The return screen is only recorded when not already playing. Switching targets
        // mid-playback still returns to browse or detail, never to Playing.
        if (screen != Screen.Playing) screenBeforePlayback = screen
        screen = Screen.Playing
        // The back end may still be starting up; wait for it in a coroutine, not on the UI thread.
        playJob?.cancel()
        playJob = scope.launch {
            // The chosen back end is cached by backendReady, so later plays and later sign-ins
            // reuse it.
            val chosen = backendReady.await()
            backend = chosen
            chosen.play(target)
        }
    }

    fun stopPlayback() {
        playJob?.cancel()
        backend?.stop()
        // This returns to whatever screen was in front when playback began.
        screen = screenBeforePlayback
    }

    fun dismissError() {
        errorMessage = null
    }

    private fun buildLineSummary(outcome: AuthOutcome.Accepted): String = buildString {
        append(outcome.username)
        append(" · ")
        // For example, "1/2 connections".
        append("${outcome.activeConnections}/${outcome.maxConnections} connections")
        outcome.expiresAt?.let {
            append(" · expires ")
            // expiresAt is in epoch seconds and is shown as a date in the machine's time zone.
            append(Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault())
                .toLocalDate())
        }
    }

    private fun fail(message: String) {
        errorMessage = message
        statusLine = ""
        screen = Screen.Login
    }
}
