/*
 * Shows the mute menu item's text, worked out from the shared conversation state each time it is
 * composed.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material3.Text
import com.qualeno.messenger.data.api.ConversationDto

internal class MuteLabelContent(
    private val conversation: androidx.compose.runtime.MutableState<ConversationDto?>,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // A missing conversation or a null isMuted counts as not muted, so the item then offers
        // "Mute notifications".
        val conversationMuted = chatScreenConversation(conversation)?.isMuted == true
        Text(if (conversationMuted) "Unmute notifications" else "Mute notifications")
    }
}
