/*
 * On successful unlock, records this uuid as unlocked in ChatLockSession, then sets the shared
 * gate flag to done.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatLockSession

internal class ChatUnlockSuccess(
    private val uuid: String,
    private val chatUnlockGateDone: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        ChatLockSession.markUnlocked(uuid)
        chatUnlockGateDone.value = true
    }
}
