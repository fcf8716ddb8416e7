/*
 * Wraps forwarding as a suspend callable that sends one message id and a list of conversation ids
 * to the repository. On success it closes the forward dialog and clears the selected message. On
 * failure the dialog stays open and the text goes to the separate forward error state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessageDto

/** Forwards the message to the given conversations; the success notice is shown through the error state. */
internal class ForwardMessage(
    private val chat: ChatRepository,
    private val msgUuid: String,
    private val uuids: List<String>,
    private val showForward: MutableState<Boolean>,
    private val actionTarget: MutableState<MessageDto?>,
    private val error: MutableState<String?>,
    private val forwardError: MutableState<String?>,
    private val actionBusy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        runCatching { chat.forwardMessage(msgUuid, uuids) }.onSuccess {
            showForward.value = false
            actionTarget.value = null
            error.value = "Forwarded"
        }.onFailure { forwardError.value = ApiError.message(it) }
        // The busy flag is reset after either outcome.
        actionBusy.value = false
    }
}
