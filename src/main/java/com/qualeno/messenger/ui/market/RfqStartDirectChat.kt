/*
 * Starts a direct chat with the RFQ owner and opens it through the callback. Busy is raised
 * meanwhile, and a failure only sets the error text.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RfqQuoteDto

internal suspend fun startRfqDirectChat(
    busy: MutableState<Boolean>,
    chat: ChatRepository,
    ownerId: Long,
    onOpenChat: (uuid: String, name: String, type: String) -> Unit,
    quote: RfqQuoteDto,
    error: MutableState<String?>
) {
    busy.value = true
    runCatching {
        chat.startDirect(peerId = ownerId)
    }.onSuccess { started ->
        val uuid = started.uuid
        onOpenChat(
            uuid,
            started.peer?.name ?: quote.business?.displayName ?: "Seller",
            started.type ?: "direct"
        )
    }.onFailure { error.value = ApiError.message(it) }
    busy.value = false
}
