/*
 * Draws the playback screen for whichever backend the controller currently holds. While
 * controller.backend is null it shows a start-up spinner with a Cancel button and returns early.
 * Otherwise it collects backend.status as Compose state, so each status update recomposes the
 * screen. It fills a weighted video area according to the backend's type and stacks an opening
 * indicator over it. Below that, a transport bar shows the title, a status line and buttons, all
 * taken from that status.
 */
package com.evvonia.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evvonia.desktop.player.ExternalPlaybackBackend
import com.evvonia.desktop.player.PlaybackState
import com.evvonia.desktop.player.VlcPlaybackBackend

@Composable
fun PlayerScreen(controller: AppController) {
    // Copying the property into a local val lets the null check and the is-checks below smart-cast
    // it.
    val backend = controller.backend
    if (backend == null) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Starting the player…", color = Color.White)
                Spacer(Modifier.height(12.dp))
                LinearProgressIndicator(Modifier.width(220.dp))
                Spacer(Modifier.height(24.dp))
                Button(onClick = controller::stopPlayback) { Text("Cancel") }
            }
        }
        // The early return means status is only collected once a backend exists.
        return
    }
    // The by-delegate reads the collected State's value, so each new emission triggers
    // recomposition here.
    val status by backend.status.collectAsState()

    Column(Modifier.fillMaxSize().background(Color.Black), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Video render area.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when (backend) {
                is VlcPlaybackBackend -> {
                    // The backend's own component is embedded through a Swing interop panel, and
                    // fillMaxSize makes it cover the whole weighted area.
                    SwingPanel(
                        background = Color.Black,
                        factory = { backend.getComponent() },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                is ExternalPlaybackBackend -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // available is nullable; when it is null the line reads "Playing in an
                            // external player".
                            val label = backend.available ?: "an external player"
                            Text("Playing in $label", color = Color.White, style = MaterialTheme.typography.titleMedium)
                            Spacer(Modifier.height(8.dp))
                            Text(
                                "VLC could not be loaded in-process, so playback opened in its own window.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                else -> {}
            }
            // This Box is declared after the video content in the same parent Box, so it draws on
            // top of the video while the state is OPENING.
            if (status.state == PlaybackState.OPENING) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Opening…", color = Color.White)
                        Spacer(Modifier.height(12.dp))
                        LinearProgressIndicator(Modifier.width(220.dp))
                    }
                }
            }
        }

        // Transport bar.
        Row(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                // With no target the title is an empty string rather than being left out.
                Text(status.target?.title ?: "", style = MaterialTheme.typography.titleSmall)
                // The line shows the error first, then the target's subtitle, then the state name
                // in sentence case, e.g. PAUSED becomes "Paused". Only the presence of an error
                // switches the colour.
                Text(
                    (status.error ?: status.target?.subtitle ?: status.state.name.lowercase().replaceFirstChar { it.uppercase() }),
                    color = if (status.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Comparing to false hides the button both for live targets and when the target is
            // null, since null == false is false.
            if (controller.isEmbeddedPlayback && status.target?.isLive == false) {
                // The label follows the state: "Resume" while PAUSED, otherwise "Pause".
                OutlinedButton(onClick = backend::togglePause) { Text(if (status.state == PlaybackState.PAUSED) "Resume" else "Pause") }
                Spacer(Modifier.width(12.dp))
            }
            // Stop is always shown and calls the same handler as the start-up Cancel button.
            Button(onClick = controller::stopPlayback) { Text("Stop") }
        }
    }
}
