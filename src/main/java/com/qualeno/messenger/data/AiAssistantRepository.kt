/*
 * Thin suspend wrapper over MessengerApi for the AI assistant: it fetches the assistant's status
 * and sends chat messages, returning the API responses directly.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.AiAssistantStatusResponse
import com.qualeno.messenger.data.api.AiChatBody
import com.qualeno.messenger.data.api.AiChatResponse
import com.qualeno.messenger.data.api.MessengerApi

class AiAssistantRepository(private val api: MessengerApi) {
    suspend fun status(): AiAssistantStatusResponse = api.aiStatus()

    /**
     * Trims the message before sending; a null conversationUuid is passed through as-is.
     */
    suspend fun chat(
        message: String,
        conversationUuid: String? = null
    ): AiChatResponse = api.aiChat(
        AiChatBody(message = message.trim(), conversationUuid = conversationUuid)
    )
}
