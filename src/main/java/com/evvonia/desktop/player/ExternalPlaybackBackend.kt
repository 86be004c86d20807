package com.evvonia.desktop.player

import com.evvonia.desktop.platform.DesktopOs
import com.evvonia.desktop.platform.LibVlcDiscovery
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * [PlaybackBackend] that opens each target in a media player program with a window of its own,
 * for when libVLC cannot be loaded in-process.
 *
 * @param players the programs looked for on the PATH, in order of preference.
 */
class ExternalPlaybackBackend(
    players: List<String> = listOf("vlc", "mpv", "ffplay"),
) : PlaybackBackend {
    private val _status = MutableStateFlow(PlaybackStatus())
    override val status: StateFlow<PlaybackStatus> = _status.asStateFlow()

    /** The path of the player found on this machine, or null when there is none. */
    private val executable: File? = players.firstNotNullOfOrNull(::findOnPath)

    /** The name of the player found on this machine, or null when there is none. */
    val available: String? = executable?.name

    @Volatile private var process: Process? = null

    override fun play(target: PlaybackTarget) {
        stop()
        val player = executable ?: run {
            _status.value = PlaybackStatus(
                PlaybackState.FAILED,
                target,
                error = "No media player was found. ${LibVlcDiscovery.installHint(DesktopOs.current)}",
            )
            return
        }
        _status.value = PlaybackStatus(PlaybackState.OPENING, target)
        val started = try {
            ProcessBuilder(player.path, target.url).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        } catch (e: Exception) {
            _status.value = PlaybackStatus(PlaybackState.FAILED, target, error = "$available could not start: ${e.message}")
            return
        }
        process = started
        _status.value = PlaybackStatus(PlaybackState.PLAYING, target)
        started.onExit().thenAccept { ended ->
            // A process that stop() replaced or ended reports nothing.
            if (process !== ended) return@thenAccept
            process = null
            val code = ended.exitValue()
            _status.update {
                if (code == 0) {
                    it.copy(state = PlaybackState.ENDED)
                } else {
                    it.copy(state = PlaybackState.FAILED, error = "$available stopped with exit code $code.")
                }
            }
        }
    }

    // The player's own window has the controls.
    override fun togglePause() = Unit

    override fun seekTo(millis: Long) = Unit

    override fun stop() {
        val running = process ?: return
        process = null
        running.destroy()
        _status.value = PlaybackStatus()
    }

    override fun release() = stop()

    private fun findOnPath(name: String): File? =
        System.getenv("PATH").orEmpty().split(File.pathSeparator)
            .filter { it.isNotBlank() }
            .flatMap { dir -> listOf(File(dir, name), File(dir, "$name.exe")) }
            .firstOrNull { it.isFile && it.canExecute() }
}
