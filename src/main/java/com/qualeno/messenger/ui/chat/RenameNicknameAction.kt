/*
 * Handles both halves of the rename flow. RenameNicknameAction seeds renameDraft and opens the
 * dialog from the overflow menu. renameNicknameAction trims the draft, stores it in
 * ChatNicknameStore under chatId, mirrors it into localNickname and hides the dialog. For example,
 * "  Bob " is saved as "Bob", and a draft of only spaces is saved as null.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatNicknameStore

internal class RenameNicknameAction(
    private val peerOriginalName: String,
    private val showMoreMenu: androidx.compose.runtime.MutableState<Boolean>,
    private val localNickname: androidx.compose.runtime.MutableState<String?>,
    private val renameDraft: androidx.compose.runtime.MutableState<String>,
    private val showRenameDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowMoreMenu(showMoreMenu, false)
        val nick = getLocalNickname(localNickname)
        // The draft starts from the saved nickname, or from peerOriginalName when getLocalNickname
        // returns null, so the user edits the name currently in use.
        setRenameDraft(renameDraft, nick ?: peerOriginalName)
        setShowRenameDialog(showRenameDialog, true)
    }
}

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
