package com.evvonia.desktop.xtream

import java.io.IOException

/** A non-2xx answer from the panel host. */
class PanelHttpException(val code: Int) : IOException("HTTP $code from the panel")
