/*
 * Maps a conversation to its uuid, giving an empty string when uuid is null.
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.ChatListConversationDto

import kotlin.jvm.internal.Lambda

private object ConversationUuidSelector:Lambda<String>(1),Function1<ChatListConversationDto,String> {
    override fun invoke(it:ChatListConversationDto):String=it.uuid ?: ""
}
