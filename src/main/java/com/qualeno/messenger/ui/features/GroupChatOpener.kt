/*
 * Click handler that opens group g through onOpenChat, passing an empty id when uuid is null
 * instead of skipping the call.
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.ChatListConversationDto

internal class GroupChatOpener(
    private val onOpenChat: (String, String, String) -> Unit,
    private val g: ChatListConversationDto,
) : () -> Unit {
    override fun invoke() {
        onOpenChat(
            g.uuid ?: "",
            g.title ?: "Group",
            g.type ?: "group",
        )
    }
}
