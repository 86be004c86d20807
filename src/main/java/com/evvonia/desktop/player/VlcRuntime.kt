package com.evvonia.desktop.player

import com.evvonia.desktop.platform.DesktopOs
import com.evvonia.desktop.platform.LibVlcDiscovery
import com.sun.jna.NativeLibrary
import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery

/**
 * Locates a usable libvlc for the vlcj-powered [VlcPlaybackBackend].
 */
object VlcRuntime {
    sealed interface Availability {
        data object Available : Availability
        /** libvlc isn't installed; [hint] is OS-specific install guidance. */
        data class Missing(val hint: String) : Availability
    }

    /** Locate libvlc once; the result is cached for the process lifetime. */
    val availability: Availability by lazy { probe() }

    /**
     * The first read runs the probe, which adds search paths and runs native discovery.
     */
    val isAvailable get() = availability is Availability.Available

    private fun probe(): Availability {
        val os = DesktopOs.current
        val dir = LibVlcDiscovery.locate(os)
        if (dir != null) {
            // Point both library names at the discovered dir before discovery.
            NativeLibrary.addSearchPath("vlc", dir.absolutePath)
            NativeLibrary.addSearchPath("libvlc", dir.absolutePath)
        }
        // Any failure during discovery counts as not found, and so does no located dir: vlcj's
        // own search then walks every PATH folder through its links, and never ends where one
        // links back to itself (Debian's /usr/bin/X11).
        val usable = dir != null && runCatching { NativeDiscovery().discover() }.getOrDefault(false)
        return if (usable) {
            Availability.Available
        } else {
            // The hint is built for the same OS used to locate the library.
            Availability.Missing(LibVlcDiscovery.installHint(os))
        }
    }
}
