/*
 * Starts opening a view-once message while a shared busy uuid guards against parallel opens. It
 * sets the busy uuid and clears the previous error synchronously, then launches ViewOnceOpenJob in
 * the given scope. All the state holders are handed to the job so it can report its outcome.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.ui.features.ViewOnceSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Öffnet eine Einmal-Ansicht-Nachricht. Nachrichten ohne UUID werden ignoriert, ebenso
 * Aufrufe, solange bereits eine Nachricht geöffnet wird.
 */
internal class ViewOnceMessageHandler(
    private val scope: CoroutineScope,
    private val viewOnceBusyUuid: MutableState<String?>,
    private val viewOnceErrorUuid: MutableState<String?>,
    private val viewOnceErrorText: MutableState<String?>,
    private val chat: ChatRepository,
    private val chatContext: Context,
    private val viewOnceSession: MutableState<ViewOnceSession?>,
    private val messages: MutableState<List<MessageDto>>,
) : (MessageDto) -> Unit {
    override fun invoke(msg: MessageDto) {
        // A missing or blank uuid returns before any state changes, because the uuid is the key
        // for busy and error.
        val uuid = msg.uuid?.takeIf { it.isNotBlank() } ?: return
        // Any non-null busy uuid rejects the call, even one that belongs to a different message.
        if (viewOnceBusyUuid.value != null) return
        viewOnceBusyUuid.value = uuid
        viewOnceErrorUuid.value = null
        viewOnceErrorText.value = null
        scope.launch { ViewOnceOpenJob(
            messageId = uuid,
            message = msg,
            chat = chat,
            viewOnceBusyUuid = viewOnceBusyUuid,
            viewOnceErrorUuid = viewOnceErrorUuid,
            viewOnceErrorText = viewOnceErrorText,
            chatContext = chatContext,
            viewOnceSession = viewOnceSession,
            messages = messages,
        ).execute() }
    }
}
