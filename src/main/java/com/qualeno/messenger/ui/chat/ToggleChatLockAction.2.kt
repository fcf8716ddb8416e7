package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatLockStore
import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps toggleChatLock as a no-argument callback so it can be passed to a menu item as its click
 * handler.
 */
internal class ToggleChatLockAction(
    private val chatContext: Context,
    private val chatLockStore: ChatLockStore,
    private val uuid: String,
    private val scope: CoroutineScope,
    private val chatLockedDelegate: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val lockCodeDraftDelegate: MutableState<String>,
    private val showLockCodeDialogDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Passes state holders rather than values, so each call sees the current lock state.
     */
    override fun invoke() {
        toggleChatLock(
            chatContext,
            chatLockStore,
            uuid,
            scope,
            chatLockedDelegate,
            chat,
            lockCodeDraftDelegate,
            showLockCodeDialogDelegate,
        )
    }
}
