/*
 * Returns a click handler that claims a transfer code. It sets busy and clears the error at once,
 * then calls claimTransferCode in a coroutine on scope. On success it moves mode to "done" with a
 * summary; on failure it stores the ApiError message.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun transferClaimClick(scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>, chat: ChatRepository, claimCode: MutableState<String>, mode: MutableState<String>, claimSummary: MutableState<String>): () -> Unit = {
    setTransferBusy(busy, true)
    setTransferError(error, null)
    scope.launch {
        // Only surrounding whitespace is trimmed; inner characters are sent as typed.
        runCatching { chat.claimTransferCode(claimCode.value.trim()) }
            .onSuccess { r ->
                val snap = r.snapshot
                // Prefer the size of the conversation list, else the reported count
                val convCount = (snap?.get("conversations") as? List<*>)?.size
                    ?: (snap?.get("conversation_count") as? Number)?.toInt()
                setTransferMode(mode, "done")
                setTransferError(error, null)
                setTransferClaimSummary(claimSummary, buildString {
                    append(r.message ?: "Transfer claimed.")
                    // With a null message and three conversations, the summary reads "Transfer
                    // claimed. · 3 conversations in snapshot. Open Chats…".
                    if (convCount != null) append(" · $convCount conversations in snapshot.")
                    append(" Open Chats — data is on this account.")
                })
            }
            .onFailure { setTransferError(error, ApiError.message(it)) }
        // runCatching keeps failures from skipping this line, so busy is cleared after either
        // outcome.
        setTransferBusy(busy, false)
    }
}
