package com.evvonia.desktop.platform

import java.io.File

/** Where each OS usually has libVLC, and what to tell a user who lacks it. */
object LibVlcDiscovery {

    /**
     * The first of [candidates] that holds libVLC, or null. On Linux the defaults start with the
     * Debian multiarch folders, where `libvlc5` puts the library as `libvlc.so.5`.
     */
    fun locate(os: DesktopOs, candidates: List<File> = candidateDirs(os)): File? =
        candidates.firstOrNull { dir -> dir.listFiles()?.any { isLibVlc(os, it.name) } == true }

    /** The OS's install guidance for VLC. */
    fun installHint(os: DesktopOs): String = when (os) {
        DesktopOs.LINUX ->
            "Install VLC from your distribution, e.g. on Debian or Ubuntu: " +
                "apt install vlc-bin vlc-plugin-base libvlc5 vlc-plugin-video-output"
        DesktopOs.MACOS -> "Install VLC into /Applications (VLC.app)."
        DesktopOs.WINDOWS -> "Install the 64-bit VLC for Windows in its default folder."
        DesktopOs.OTHER -> "Install VLC (libVLC 3 or newer)."
    }

    private fun candidateDirs(os: DesktopOs): List<File> = when (os) {
        DesktopOs.LINUX -> listOf(
            "/usr/lib/x86_64-linux-gnu",
            "/usr/lib/aarch64-linux-gnu",
            "/usr/lib64",
            "/usr/lib",
            "/usr/local/lib",
        )
        DesktopOs.MACOS -> listOf("/Applications/VLC.app/Contents/MacOS/lib")
        DesktopOs.WINDOWS -> listOf("C:\\Program Files\\VideoLAN\\VLC", "C:\\Program Files (x86)\\VideoLAN\\VLC")
        DesktopOs.OTHER -> emptyList()
    }.map(::File)

    private fun isLibVlc(os: DesktopOs, fileName: String): Boolean = when (os) {
        DesktopOs.WINDOWS -> fileName.equals("libvlc.dll", ignoreCase = true)
        DesktopOs.MACOS -> fileName == "libvlc.dylib"
        else -> fileName == "libvlc.so" || fileName.startsWith("libvlc.so.")
    }
}
