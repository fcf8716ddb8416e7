/*
 * Confirm callback that passes the lock store, chat uuid, screen actions, typed code state and
 * dialog visibility state unchanged to persistLockCode.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatLockStore

internal class PersistLockCodeAction(
    private val chatLockStore: ChatLockStore,
    private val uuid: String,
    private val actions: ChatScreenActions,
    private val lockCodeDraftState: MutableState<String>,
    private val showLockCodeDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        persistLockCode(chatLockStore, uuid, actions, lockCodeDraftState, showLockCodeDialogState)
    }
}
