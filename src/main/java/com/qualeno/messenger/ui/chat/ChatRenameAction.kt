/*
 * Handles the rename tap: groups open group info; other chats seed the shared draft state and show
 * the rename dialog.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatRenameAction(
    private val isGroup: Boolean,
    private val actions: ChatScreenActions,
    private val peerOriginalName: String,
    private val localNickname: MutableState<String?>,
    private val renameDraft: MutableState<String>,
    private val showRenameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (isGroup) {
            actions.onOpenGroupInfo()
        } else {
            // Local nickname wins; null falls back to the original name.
            renameDraft.value = localNickname.value ?: peerOriginalName
            showRenameDialog.value = true
        }
    }
}
