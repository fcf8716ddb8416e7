/*
 * Reports a chat error by storing the message, raising the Premium hint when the text mentions
 * Premium, and triggering reloadQuota for the conversation.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto

internal class ErrorMessageHandler(
    private val error: MutableState<String?>,
    private val showPremiumHint: MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val chat: ChatRepository,
    private val uuid: String,
    private val conversation: MutableState<ConversationDto?>,
) : (String) -> Unit {
    /**
     * The error is stored before any text checks, so every message is shown whatever the checks
     * below decide.
     */
    override fun invoke(msg: String) {
        setError(error, msg)
        // This is a case-insensitive substring match, so text such as "premium required" also sets
        // the hint, and the hint is never cleared here.
        if (msg.contains("Premium", ignoreCase = true)) {
            setShowPremiumHint(showPremiumHint, true)
        }
        if (msg.contains("Slow mode", ignoreCase = true) ||
            msg.contains("moderator muted", ignoreCase = true)
        ) {
            reloadQuota(scope, chat, uuid, conversation)
        }
        reloadQuota(scope, chat, uuid, conversation)
    }
}
