package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm action for clearing all chats: marks the clear as in progress and launches
 * [clearAllChats]. Does nothing when no [chat] repository is available. */
private class ClearAllAction(
    private val chat: ChatRepository?,
    private val scope: CoroutineScope,
    private val clearingAll: MutableState<Boolean>,
    private val clearAllConfirm: MutableState<Boolean>,
    private val clearAllBanner: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Without a repository nothing is changed, so the dialog stays open and no busy text
        // appears.
        val repo = chat ?: return
        // Set before launching, so both labels show their busy text at once.
        clearingAll.value = true
        scope.launch {
            clearAllChats(repo, clearingAll, clearAllConfirm, clearAllBanner)
        }
    }
}
