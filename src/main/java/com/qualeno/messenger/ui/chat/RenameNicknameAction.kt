package com.qualeno.messenger.ui.chat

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
        // The draft starts from the local nickname; when that is null, it falls back to
        // peerOriginalName.
        setRenameDraft(renameDraft, nick ?: peerOriginalName)
        setShowRenameDialog(showRenameDialog, true)
    }
}
