/*
 * Handles an invite submission. It reduces the entered text to a token, rejects a blank result,
 * then calls chat.joinInvite in the given scope. Progress goes to the shared loading state and
 * outcomes to the shared error state. A returned conversation is handed to onOpened; a pending or
 * conversation-less reply only produces a message.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class JoinInviteAction(
    private val scope: CoroutineScope,
    private val inviteToken: MutableState<String>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val onOpened: Function3<String, String, String, Unit>,
) : () -> Unit {
    override fun invoke() {
        // Accepts a full invite link or a bare token: keep the last path segment, drop any query
        val token = inviteToken.value.trim().substringAfterLast('/').substringBefore('?').trim()
        // Example: " x/join/AB12?ref=y " becomes "AB12"; text ending in '/' leaves an empty token
        // and stops here.
        if (token.isBlank()) {
            error.value = "Paste a valid invite link or token."
            return
        }
        // Set before launching so the label changes at once; both result branches clear it again.
        loading.value = true
        error.value = null
        scope.launch {
            runCatching { chat.joinInvite(token) }
                .onSuccess { response ->
                    loading.value = false
                    // A pending request is waiting for approval, so its status is reported through
                    // error instead of opening a chat.
                    if (response.status == "pending") {
                        error.value = response.message
                            ?: "Join request sent — waiting for an admin to approve."
                    } else {
                        // A missing title or type falls back to "Group" and "group".
                        response.conversation?.let { thread ->
                            onOpened(thread.uuid, thread.title ?: "Group", thread.type ?: "group")
                        } ?: run {
                            error.value = response.message ?: "Joined the group."
                        }
                    }
                }
                .onFailure { e ->
                    loading.value = false
                    // If ApiError gives blank text, the generic failure message is shown instead.
                    error.value = ApiError.message(e).ifBlank { "Couldn’t join with that invite." }
                }
        }
    }
}
