/*
 * Carries the chat lists from a server response, empty by default.
 */
package com.qualeno.messenger.data.api

data class ChatListsResponse(val lists: List<ChatListDto> = emptyList())
