/*
 * Opens a direct conversation with a listing's owner, shares the listing into it, then passes the
 * conversation to the navigation callback.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CatalogDto

/** Product/listing conversation: direct thread + share listing card; opens like a normal chat. */
internal suspend fun listingContactAction(
    chat: ChatRepository,
    ownerId: Long,
    catUuid: String,
    onOpenChat: (conversationId: String, title: String, type: String?) -> Unit,
    listing: CatalogDto,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Only a failure of startDirect reaches onFailure, because the inner runCatching absorbs any
    // error from sharing.
    runCatching {
        val conv = chat.startDirect(
            peerId = ownerId,
        )
        // A failed share still opens the conversation.
        runCatching { chat.shareCatalog(conv.uuid, catUuid) }
        conv
    }.onSuccess { conv ->
        busy.value = false
        // The title falls back from the peer's name to the listing's business name, then to
        // Seller.
        val title = conv.peer?.name ?: listing.businessName ?: "Seller"
        onOpenChat(conv.uuid, title, conv.type ?: "direct")
    }.onFailure { e ->
        busy.value = false
        error.value = ApiError.message(e)
    }
}
