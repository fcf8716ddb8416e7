/*
 * Shows the starred-messages title, using per-chat wording when a non-blank conversation id is
 * given.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class StarredMessagesTitle(private val conversationUuid: String?) {
    @Composable
    fun Content() {
        Text(if (conversationUuid.isNullOrBlank()) "Starred messages" else "Starred in this chat")
    }
}
