package com.evvonia.desktop.platform

/** The desktop operating systems the app knows its way around. */
enum class DesktopOs {
    LINUX,
    MACOS,
    WINDOWS,
    OTHER,
    ;

    companion object {
        /** The OS this JVM runs on, from its `os.name`. */
        val current: DesktopOs = System.getProperty("os.name").orEmpty().lowercase().let { name ->
            when {
                name.startsWith("linux") -> LINUX
                name.startsWith("mac") -> MACOS
                name.startsWith("windows") -> WINDOWS
                else -> OTHER
            }
        }
    }
}
