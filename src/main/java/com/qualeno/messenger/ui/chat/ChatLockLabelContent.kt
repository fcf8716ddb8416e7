/*
 * Renders the lock menu item's text. It reads the current lock flag from the chatLocked state
 * through getChatLocked, and ChatLockPolicy.menuLabel turns that flag into the label.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material3.Text
import com.qualeno.messenger.data.ChatLockPolicy

internal class ChatLockLabelContent(
    private val chatLocked: androidx.compose.runtime.MutableState<Boolean>,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        Text(ChatLockPolicy.menuLabel(getChatLocked(chatLocked)))
    }
}
