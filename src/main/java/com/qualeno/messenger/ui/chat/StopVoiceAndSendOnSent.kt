package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Clears the soft tip and reports a sent voice message. */
internal class StopVoiceAndSendOnSent(
    private val onSent: () -> Unit,
    private val softTipDelegate: MutableState<String?>,
) {
    fun send() {
        // The tip is cleared before onSent runs, so whatever onSent shows next is not overwritten.
        setSoftTip(null)
        onSent()
    }

    private fun setSoftTip(value: String?) {
        softTipDelegate.value = value
    }
}
