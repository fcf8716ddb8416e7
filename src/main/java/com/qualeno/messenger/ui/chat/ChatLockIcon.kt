/*
 * Draws the chat-lock icon from one shared boolean, so the glyph, the content description and the
 * tint always follow the same locked or unlocked value and update together when that state
 * changes.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatLockPolicy
import com.qualeno.messenger.ui.theme.GlColors

internal class ChatLockIcon(
    private val chatLockedDelegate: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        Icon(
            if (chatLockedDelegate.value) Icons.Filled.Lock else Icons.Filled.LockOpen,
            ChatLockPolicy.menuLabel(chatLockedDelegate.value),
            Modifier.size(22.dp),
            if (chatLockedDelegate.value) GlColors.Primary else GlColors.OnSurfaceVariant.copy(alpha = 0.7f),
        )
    }
}
