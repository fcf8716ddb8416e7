/*
 * Click action for a community's announcement channel: it opens the channel as a chat when it has
 * a uuid, and otherwise falls back to the detail view.
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.ChatListConversationDto

internal class CommunitiesAnnouncementAction(
    private val ann: ChatListConversationDto,
    private val onOpenChat: (String, String, String) -> Unit,
    private val openDetail: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        val annUuid = ann.uuid
        // Null and blank uuids both take the fallback; a null title becomes "Announcements" and a
        // null type becomes "group".
        if (!annUuid.isNullOrBlank()) {
            onOpenChat(
                annUuid,
                ann.title ?: "Announcements",
                ann.type ?: "group",
            )
        } else {
            openDetail()
        }
    }
}
