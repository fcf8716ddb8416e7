/*
 * Adds a wishlist toggle to a top bar row. The toggle handler and icon share the item, wishlisted
 * and info states, so the icon and the status message update together.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.CatalogDto

@Composable
internal fun RowScope.ListingTopBarActions(
    tokenStore: TokenStore?,
    catalogUuid: String,
    item: MutableState<CatalogDto?>,
    wishlisted: MutableState<Boolean>,
    info: MutableState<String?>,
) {
    // When no TokenStore is given, the toggle is left out, since saving goes through the store.
    if (tokenStore != null) {
        IconButton(
            onClick = listingWishlistAction(
                tokenStore = tokenStore,
                catalogUuid = catalogUuid,
                item = item,
                wishlisted = wishlisted,
                info = info,
            ),
        ) {
            ListingWishlistIcon(wishlisted)
        }
    }
}
