/*
 * Builds the forward picker's lazy list content: one row per conversation, keyed by uuid, with a
 * single shared content type. The key adapter, the content-type adapter and every row index into
 * the same conversations list, so they stay aligned. All rows read and write the one selected
 * state, so a toggle in any row updates the check marks of every row.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ConversationDto

internal class ChatForwardList(
    private val conversations: List<ConversationDto>,
    private val selected: MutableState<Set<String>>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = with(scope) {
        items(
            conversations.size,
            key = ChatForwardKeyAt(
                ChatForwardConversationKey(),
                conversations,
            ),
            contentType = ChatForwardContentTypeAt(
                ChatForwardNoContentType,
                conversations,
            ),
            itemContent = { index ->
                ChatForwardItem(
                    conversations,
                    selected,
                ).invoke(this, index)
            },
        )
    }
}
