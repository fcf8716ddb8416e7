/*
 * Rejects one pending group join request and updates the shared Compose state that the
 * join-request screen reads. It follows the same success and failure path as the approve action,
 * except that its banner text is fixed. run() calls the repository, then on success drops the row,
 * asks for a reload and signals a membership change.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.GroupJoinRequestDto
import kotlinx.coroutines.CoroutineScope

/**
 * One-shot "Reject" action handler for the join-request worklist. Calls
 * the repository, strips the row out of the in-memory list on success,
 * and clears the busy flag.
 */
internal class RejectJoinRequestAction(
    private val chat: ChatRepository,
    private val conversationUuid: String,
    private val id: Long,
    private val name: String,
    private val requests: MutableState<List<GroupJoinRequestDto>>,
    private val actionId: MutableState<Long?>,
    private val listError: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val listRetryPending: MutableState<Boolean>,
    private val onBanner: (String) -> Unit,
    private val onError: (String) -> Unit,
    private val onMembersChanged: () -> Unit,
    private val scope: CoroutineScope,
) {
    suspend fun run() {
        runCatching { chat.rejectJoinRequest(conversationUuid, id) }
            .onSuccess {
                // The response is not read here, so the banner always uses the requester's name.
                onBanner("Rejected ${name}")
                // Every row with this id is removed; if no row matches, the list is unchanged.
                writeRequests(requests, readRequests(requests).filterNot { it.id == id })
                reloadRequests(
                    groupUuid = conversationUuid,
                    scope = scope,
                    listError = listError,
                    listRetryPending = listRetryPending,
                    loading = loading,
                    chat = chat,
                    requests = requests,
                    false,
                )
                // This runs only on success, after the local list has been updated.
                onMembersChanged()
            }
            .onFailure { onError(friendlyJoinError(it)) }
        // Reached whether or not the call failed, so the busy marker is reset to null on both
        // paths.
        setActionId(actionId, null)
    }
}
