package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatNicknameStore

/** Clear action for the rename dialog. */
internal fun clearNicknameAction(
    nicknameStore: ChatNicknameStore,
    chatId: String,
    localNickname: MutableState<String?>,
    showRenameDialog: MutableState<Boolean>,
): () -> Unit = {
    nicknameStore.clear(chatId)
    localNickname.value = null
    showRenameDialog.value = false
}
