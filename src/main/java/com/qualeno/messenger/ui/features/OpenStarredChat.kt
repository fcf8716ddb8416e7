/*
 * Opens a starred row's conversation through the caller's callback, or sets a banner message and
 * stops when the row has no usable conversation UUID.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StarredItemDto

internal fun openStarredChat(
    row: StarredItemDto,
    onOpenChat: (conversationUuid: String, conversationTitle: String, conversationType: String, focusMessageUuid: String?) -> Unit,
    banner: MutableState<String?>,
) {
    val cuuid = row.conversation?.uuid.orEmpty()
    if (cuuid.isBlank()) {
        banner.value = "Can’t open this chat right now"
        return
    }
    // A missing title or type falls back to a default, and a null message UUID is passed on as
    // null.
    onOpenChat(
        cuuid,
        row.conversation?.title ?: "Chat",
        row.conversation?.type ?: "direct",
        row.message?.uuid,
    )
}
