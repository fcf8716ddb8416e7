package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class ChatMessageRowForceDownload5(private val forceDl: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // One-way switch: this action never resets the flag to false.
        forceDl.value = true
    }
}
