/*
 * Detail of a chat list together with its conversations.
 */
package com.qualeno.messenger.data.api

data class ChatListDetailDto(
    val uuid: String?,
    val name: String?,
    val kind: String? = null,
    val conversations: List<ChatListConversationDto> = emptyList(),
) {
    /**
     * Gives Gson a no-argument constructor, so defaults such as the empty conversations list
     * apply.
     */
    private constructor() : this(null, null)
}
