package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class ChatMessageRowForceDownload9(private val forceDl: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Writing true again is idempotent; clearing the flag happens elsewhere.
        forceDl.value = true
    }
}
