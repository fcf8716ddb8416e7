/*
 * Calls onOpenChat with the conversation's uuid, title and type, substituting "", "Chat" and
 * "direct" for null fields.
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.ChatListConversationDto

import kotlin.jvm.internal.Lambda

internal class OpenChatAction(private val onOpenChat:Function3<String,String,String,Unit>,private val c:ChatListConversationDto):Lambda<Unit>(0),Function0<Unit> {
    override fun invoke() {
        onOpenChat(c.uuid ?: "",c.title ?: "Chat",c.type ?: "direct")
    }
}
