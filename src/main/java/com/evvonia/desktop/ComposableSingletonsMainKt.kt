/*
 * Holds the two composable lambdas that start the desktop app: applicationContent opens one
 * centred window with an optional classpath icon and passes windowContent in as its content, which
 * builds the AppController and renders App.
 */
package com.evvonia.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import com.evvonia.desktop.ui.App
import com.evvonia.desktop.ui.AppController
import org.jetbrains.skia.Image

object `ComposableSingletons$MainKt` {
    internal val windowContent: @Composable FrameWindowScope.() -> Unit =
        @Composable {
            val scope = rememberCoroutineScope()
            // remember builds the controller once per composition and gives it the scope from
            // rememberCoroutineScope, which is cancelled when this content leaves composition.
            val controller = remember { AppController(scope) }
            App(controller)
        }

    internal val applicationContent: @Composable ApplicationScope.() -> Unit =
        @Composable {
            // App icon from the classpath; no icon when the resource is missing.
            val icon =
                remember {
                    // Inside remember the icon is read and decoded once, not on each
                    // recomposition; use closes the stream afterwards.
                    Thread.currentThread().contextClassLoader.getResourceAsStream("evvonia-icon.png")?.use {
                        BitmapPainter(Image.makeFromEncoded(it.readBytes()).toComposeImageBitmap())
                    }
                }
            val state =
                rememberWindowState(
                    position = WindowPosition(Alignment.Center),
                    size = DpSize(1360.dp, 860.dp),
                )
            // Closing this window calls exitApplication, so it ends the whole application.
            Window(
                onCloseRequest = ::exitApplication,
                state = state,
                title = "Box Seats",
                icon = icon,
                content = windowContent,
            )
        }
}
