package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

class UploadImageSent(
    private val onSent: () -> Unit,
    private val softTipDelegate: MutableState<String?>,
) {
    /**
     * Clears the soft tip first, then calls onSent, so no sending tip remains once the photo is
     * reported as sent.
     */
    fun send() {
        setSoftTip(null)
        onSent()
    }

    private fun setSoftTip(value: String?) {
        softTipDelegate.value = value
    }
}
