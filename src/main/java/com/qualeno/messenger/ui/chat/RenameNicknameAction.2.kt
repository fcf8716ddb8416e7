package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatNicknameStore

/** Save action for the rename dialog: a blank draft is saved as null. */
private fun renameNicknameAction(
    nicknameStore: ChatNicknameStore,
    chatId: String,
    renameDraft: MutableState<String>,
    localNickname: MutableState<String?>,
    showRenameDialog: MutableState<Boolean>,
): () -> Unit = {
    val value = renameDraft.value.trim().ifBlank { null }
    nicknameStore.set(chatId, value)
    localNickname.value = value
    showRenameDialog.value = false
}
