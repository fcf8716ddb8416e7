/*
 * When invoked, passes the held conversation's uuid, title and type to onOpenChat, with null
 * values replaced by an empty string, "Announcements" and "group".
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.api.ChatListConversationDto

private class OpenAnnouncementChat(
    private val onOpenChat: (String, String, String) -> Unit,
    private val ann: ChatListConversationDto
) : Function0<Unit> {
    override fun invoke() {
        onOpenChat(ann.uuid.orEmpty(), ann.title ?: "Announcements", ann.type ?: "group")
    }
}
