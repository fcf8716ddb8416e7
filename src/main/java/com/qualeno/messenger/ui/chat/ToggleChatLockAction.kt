/*
 * Menu action that locks or unlocks the current chat. It closes the overflow menu and then hands
 * everything else to toggleChatLock, passing uuid as the conversation id. It also passes the lock
 * store, coroutine scope, repository, the chatLocked state and the lock-code draft and dialog
 * states for toggleChatLock to read or update.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository

internal class ToggleChatLockAction(
    private val showMoreMenu: androidx.compose.runtime.MutableState<Boolean>,
    private val chatContext: android.content.Context,
    private val chatLockStore: com.qualeno.messenger.data.ChatLockStore,
    private val uuid: String,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val chatLocked: androidx.compose.runtime.MutableState<Boolean>,
    private val chat: ChatRepository,
    private val lockCodeDraft: androidx.compose.runtime.MutableState<String>,
    private val showLockCodeDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Unlike StartVoiceLoungeAction, nothing here wraps the call below, so an exception from
        // toggleChatLock reaches the click handler after the menu is already closed.
        setShowMoreMenu(showMoreMenu, false)
        toggleChatLock(
            context = chatContext,
            chatLockStore = chatLockStore,
            convId = uuid,
            scope = scope,
            chatLocked = chatLocked,
            chat = chat,
            lockCodeDraft = lockCodeDraft,
            showLockCodeDialog = showLockCodeDialog,
        )
    }
}
