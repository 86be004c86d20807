package com.evvonia.desktop.player

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.awt.event.HierarchyEvent
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter
import uk.co.caprica.vlcj.player.component.EmbeddedMediaPlayerComponent

/**
 * [PlaybackBackend] backed by **LibVLC** via vlcj.
 *
 * All [MediaPlayer] calls are funneled onto a single-thread executor, so the native player is
 * touched only from that one thread and UI calls return without blocking on a native call.
 */
class VlcPlaybackBackend : PlaybackBackend {
    private val _status = MutableStateFlow(PlaybackStatus())
    override val status: StateFlow<PlaybackStatus> = _status.asStateFlow()

    // Created once, reused for every title.
    private val factory: MediaPlayerFactory by lazy { MediaPlayerFactory() }

    // Single worker for every native MediaPlayer touch; daemon so it never holds up exit.
    private val worker: ExecutorService =
        Executors.newSingleThreadExecutor { Thread(it, "evvonia-vlc").apply { isDaemon = true } }

    @Volatile private var pending: PlaybackTarget? = null
    private var created: EmbeddedMediaPlayerComponent? = null

    /** Creates the libvlc factory ahead of first use. */
    fun warmUp() {
        // Reading the lazy property is what creates the factory.
        factory
    }

    /**
     * The player component, created on first use.
     *
     * [play] only parks the target; a hierarchy listener starts it once the video surface
     * is actually displayable.
     */
    fun getComponent(): EmbeddedMediaPlayerComponent = created ?: run {
        EmbeddedMediaPlayerComponent(factory, null, null, null, null).also {
            it.mediaPlayer().events().addMediaPlayerEventListener(listener)
            it.videoSurfaceComponent().addHierarchyListener { event ->
                val becameDisplayable =
                    event.changeFlags and HierarchyEvent.DISPLAYABILITY_CHANGED.toLong() != 0L
                // Both checks are needed because the flag also changes when the surface stops
                // being displayable.
                if (becameDisplayable && event.component.isDisplayable) startPending()
            }
            created = it
        }
    }

    override fun play(target: PlaybackTarget) {
        // Status moves to OPENING at once, even while the start waits for a displayable surface.
        _status.value = PlaybackStatus(PlaybackState.OPENING, target)
        pending = target
        // If the surface is already displayable, start now;
        // otherwise the hierarchy listener fires as soon as it is.
        if (created?.videoSurfaceComponent()?.isDisplayable == true) startPending()
    }

    private val listener = object : MediaPlayerEventAdapter() {
        override fun playing(mediaPlayer: MediaPlayer) =
            update { it.copy(state = PlaybackState.PLAYING, error = null) }

        override fun paused(mediaPlayer: MediaPlayer) =
            update { it.copy(state = PlaybackState.PAUSED) }

        override fun finished(mediaPlayer: MediaPlayer) =
            update { it.copy(state = PlaybackState.ENDED) }

        override fun error(mediaPlayer: MediaPlayer) = update {
            // A missing target counts as not live and gets the on-demand message.
            it.copy(state = PlaybackState.FAILED, error = playbackErrorMessage(it.target?.isLive == true))
        }

        override fun timeChanged(mediaPlayer: MediaPlayer, newTime: Long) =
            update { it.copy(position = newTime) }

        // Negative lengths are stored as 0, so duration never goes below zero.
        override fun lengthChanged(mediaPlayer: MediaPlayer, newLength: Long) =
            update { it.copy(duration = newLength.coerceAtLeast(0)) }
    }

    /** Hand the parked [pending] target to libvlc — called once the video surface is displayable. */
    private fun startPending() {
        val target = pending ?: return
        // Clearing before queuing means a later displayability event or play call cannot start
        // this same target a second time.
        pending = null
        val player = getComponent().mediaPlayer()
        worker.execute {
            // A failure to start becomes a FAILED status carrying the exception message instead of
            // escaping the worker thread.
            runCatching {
                player.media().play(target.url, *mediaOptions(target))
            }.onFailure { error ->
                update { it.copy(state = PlaybackState.FAILED, error = "VLC could not start: ${error.message}") }
            }
        }
    }

    override fun togglePause() {
        val player = created?.mediaPlayer() ?: return
        // Errors from pause are swallowed; status changes only through the event listener.
        worker.execute { runCatching { player.controls().pause() } }
    }

    override fun seekTo(millis: Long) {
        // Seeks are ignored for live targets; with no target the call falls through to the player
        // check.
        if (_status.value.target?.isLive == true) return
        val player = created?.mediaPlayer() ?: return
        worker.execute { runCatching { player.controls().setTime(millis.coerceAtLeast(0)) } }
    }

    override fun stop() {
        // Dropping the parked target keeps the hierarchy listener from starting it once the
        // surface becomes displayable.
        pending = null
        _status.value = PlaybackStatus()
        val player = created?.mediaPlayer() ?: return
        worker.execute { runCatching { player.controls().stop() } }
    }

    override fun release() {
        pending = null
        val component = created ?: return
        // The single worker runs this after every command already queued, so those finish before
        // the player is released.
        worker.execute { runCatching { component.release() } }
    }

    private fun mediaOptions(target: PlaybackTarget): Array<String> = buildList {
        add(":http-user-agent=Box Seats")
        add(":http-reconnect")
        // Live uses a larger network cache than VOD.
        add(if (target.isLive) ":network-caching=3000" else ":network-caching=1500")
    }.toTypedArray()

    // Events arrive on vlcj's thread while play and stop set the status on the UI thread, so the
    // change is applied atomically and never writes back a status read before theirs.
    private fun update(transform: (PlaybackStatus) -> PlaybackStatus) {
        _status.update(transform)
    }
}

fun playbackErrorMessage(isLive: Boolean): String =
    if (isLive) {
        "This channel is unavailable right now. Please try another channel or check back later."
    } else {
        "This title can't be played right now. Please try again later."
    }
