/*
 * Produces a click handler that runs the listing-contact flow in the given scope. It sets busy
 * first so the screen can show progress.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.CatalogDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun listingOpenDirectAction(
    listing: CatalogDto,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    chat: ChatRepository,
    onOpenChat: (conversationId: String, title: String, type: String?) -> Unit,
    error: MutableState<String?>,
): () -> Unit = {
    val ownerId = listing.ownerUserId ?: Unit
    val catUuid = listing.uuid ?: Unit
    if (ownerId != Unit && catUuid != Unit) {
        // This runs only when both ownerUserId and uuid are non-null, so the casts below succeed.
        // Otherwise the handler does nothing and leaves busy unchanged.
        busy.value = true
        scope.launch {
            listingContactAction(
                chat = chat,
                ownerId = ownerId as Long,
                catUuid = catUuid as String,
                onOpenChat = onOpenChat,
                listing = listing,
                busy = busy,
                error = error,
            )
        }
    }
}
