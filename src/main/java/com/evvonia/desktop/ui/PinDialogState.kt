/*
 * By default there is no message, no error, input is enabled and pinLength is unset.
 */
package com.evvonia.desktop.ui

data class PinDialogState(
    val message: String? = null,
    val isError: Boolean = false,
    val inputEnabled: Boolean = true,
    val pinLength: Int? = null
)
