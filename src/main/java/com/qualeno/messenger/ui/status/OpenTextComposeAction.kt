/*
 * Callback that opens text compose by setting its flag, unless the shared busy flag is set. Unlike
 * the music, video and voice actions, it does not touch the extra compose menu.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class OpenTextComposeAction(
    private val busy: MutableState<Boolean>,
    private val textComposeOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!isBusy(busy)) {
            setTextComposeOpen(textComposeOpen, true)
        }
    }
}

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

private fun setTextComposeOpen(textComposeOpen: MutableState<Boolean>, value: Boolean) { textComposeOpen.value = value }
