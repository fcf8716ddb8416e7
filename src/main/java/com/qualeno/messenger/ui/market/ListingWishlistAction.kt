/*
 * Builds the wishlist toggle handler. It flips the saved state in TokenStore and posts a status
 * message that matches the new state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.CatalogDto

/**
 * Title and first image are null until item has loaded. The flag the store returns becomes the new
 * wishlisted value.
 */
internal fun listingWishlistAction(
    tokenStore: TokenStore,
    catalogUuid: String,
    item: MutableState<CatalogDto?>,
    wishlisted: MutableState<Boolean>,
    info: MutableState<String?>,
): () -> Unit = {
    val dto = item.value
    val t = dto?.title
    val img = dto?.images?.firstOrNull()
    wishlisted.value = tokenStore.toggleMarketWishlist(catalogUuid, t, img)
    info.value = if (wishlisted.value) {
        "Saved on this device only · not synced to Meta / cloud wishlist"
    } else {
        "Removed from Saved"
    }
}
