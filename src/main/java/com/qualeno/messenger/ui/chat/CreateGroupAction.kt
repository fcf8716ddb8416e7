/*
 * Creates a group from the comma-separated phones and the selected peer ids, then asks for an
 * invite link for it. Loading and error are set before the coroutine starts. The new conversation
 * is kept in pendingOpen and opened through onOpened only when no non-blank invite URL comes back
 * or the invite request fails. Otherwise the URL goes to inviteQrUrl and pendingOpen stays set.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreateGroupAction(
    private val scope: CoroutineScope,
    private val groupPhones: MutableState<String>,
    private val selectedPeerIds: MutableState<Set<Long>>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val chat: ChatRepository,
    private val groupTitle: MutableState<String>,
    private val pendingOpen: MutableState<Triple<String, String, String>?>,
    private val inviteQrUrl: MutableState<String>,
    private val onOpened: (String, String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Example: " +1 555, ,+1 666" becomes ["+1 555", "+1 666"], because blank entries are
        // dropped after trimming.
        val phones = groupPhones.value
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        // Inputs are read before launch, so later edits don't change this request.
        val peerIds = selectedPeerIds.value.toList()
        loading.value = true
        error.value = null
        scope.launch {
            // Opens the freshly created conversation and clears the pending entry.
            fun openPending() {
                pendingOpen.value?.let { (uuid, title, kind) -> onOpened(uuid, title, kind) }
                pendingOpen.value = null
            }

            runCatching {
                chat.createGroup(groupTitle.value, phones, peerIds)
            }.onSuccess { dto ->
                loading.value = false
                // Falls back to the typed title when the server returns none.
                pendingOpen.value = Triple(dto.uuid, dto.title ?: groupTitle.value, "group")
                runCatching {
                    chat.inviteLink(dto.uuid)
                }.onSuccess { response ->
                    val inviteUrl = response.inviteUrl?.takeIf { it.isNotBlank() }
                    if (inviteUrl != null) {
                        inviteQrUrl.value = inviteUrl
                        // Reuses the error state to show a sharing hint when friends were picked.
                        if (selectedPeerIds.value.isNotEmpty()) {
                            error.value =
                                "Share invite with selected friends \u2014 phones stay private on friend list."
                        }
                    } else {
                        // With no usable URL, the group opens at once.
                        openPending()
                    }
                }.onFailure {
                    openPending()
                }
            }.onFailure { e ->
                loading.value = false
                // loading is cleared on both outcomes, and pendingOpen is left as it was here.
                error.value = ApiError.message(e)
            }
        }
    }
}
