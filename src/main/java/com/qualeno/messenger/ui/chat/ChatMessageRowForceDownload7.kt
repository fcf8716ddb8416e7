package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class ChatMessageRowForceDownload7(private val forceDl: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Sets the flag to true; invoking repeatedly leaves it true.
        forceDl.value = true
    }
}
