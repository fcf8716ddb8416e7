/*
 * Click handler that opens the current community's announcement channel through onOpenChat.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CommunityDto

internal class AnnouncementsOpener(
    private val onOpenChat: (String, String, String) -> Unit,
    private val community: MutableState<CommunityDto?>,
) : () -> Unit {
    override fun invoke() {
        val ch = community.value?.announcementChannel ?: return
        // Without a uuid there is no chat to open, so the click does nothing.
        val id = ch.uuid ?: return
        onOpenChat(
            id,
            ch.title ?: "Announcements",
            ch.type ?: "group",
        )
    }
}
