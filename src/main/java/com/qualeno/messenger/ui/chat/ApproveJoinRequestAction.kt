/*
 * Approves one pending group join request and then updates the shared Compose state that the
 * join-request screen reads. run() calls the repository. On success it shows a banner, removes the
 * matching row from the requests state, asks for a reload using the same state holders, and
 * signals a membership change. On failure it turns the error into a message for onError.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.GroupJoinRequestDto
import kotlinx.coroutines.CoroutineScope

/**
 * One-shot "Approve" action handler for the join-request worklist. Calls
 * the repository, strips the row out of the in-memory list on success,
 * surfaces the response's rotate hint in the banner, and clears the
 * busy flag.
 */
internal class ApproveJoinRequestAction(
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
        runCatching { chat.approveJoinRequest(conversationUuid, id) }
            .onSuccess { response ->
                val hint = response.rotateHint?.takeIf { it.isNotBlank() }
                    ?: "Approved ${name} — rotate group sender keys"
                // The server's rotateHint is used when it is non-blank; a null or whitespace-only
                // hint falls back to a message built from the requester's name.
                onBanner(hint)
                // filterNot drops every row whose id equals this request's id, so duplicate rows
                // go too and an unmatched id leaves the list unchanged.
                writeRequests(requests, readRequests(requests).filterNot { req -> req.id == id })
                // The reload gets the same state objects as the screen, so its results land in the
                // list, error and loading flags shown there.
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
                // Membership listeners are notified only after a successful approval.
                onMembersChanged()
            }
            .onFailure { onError(friendlyJoinError(it)) }
        // This sits outside both callbacks, so the busy marker is cleared after success and after
        // failure alike.
        setActionId(actionId, null)
    }
}
