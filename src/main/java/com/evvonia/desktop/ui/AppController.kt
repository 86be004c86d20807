package com.evvonia.desktop.ui

import com.evvonia.desktop.session.Credentials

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
