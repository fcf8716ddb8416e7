/*
 * Invoking it sets the captured forceDl state to true, and repeated calls keep it true.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class ChatMessageRowForceDownload10(private val forceDl: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        forceDl.value = true
    }
}
