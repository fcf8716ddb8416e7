package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.CallDto

internal class KeepChattingAction(
    private val conversationUuid: String?,
    private val onKeepChatting: ((String, String, String) -> Unit)?,
    private val title: String,
    private val call: MutableState<CallDto?>,
) : (() -> Unit) {
    override fun invoke() {
        val convId = call.value?.conversationUuid ?: conversationUuid
        if (convId.isNullOrBlank()) return
        onKeepChatting?.invoke(
            convId,
            title,
            call.value?.conversationType ?: "direct"
        )
    }
}
