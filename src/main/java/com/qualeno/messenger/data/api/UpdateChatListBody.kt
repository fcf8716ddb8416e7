package com.qualeno.messenger.data.api

/** Body of PATCH chat-lists/{uuid}. */
data class UpdateChatListBody(val name: String)
