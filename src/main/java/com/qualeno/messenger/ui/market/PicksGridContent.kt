/*
 * Lays out a two-column lazy grid that shows one of two bodies depending on showWishlistOnly.
 * Wishlist mode shows a full-width empty message or one WishlistRow per saved entry. Catalog mode
 * shows one CatalogRow per item, then an optional full-width paging footer. The caller owns all
 * state: the grid only reads lists and flags, and passes setters, repositories and the coroutine
 * scope down to each CatalogRow unchanged, so every update flows back up through those callbacks.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.CartLineDto
import com.qualeno.messenger.data.api.CatalogDto

import kotlinx.coroutines.CoroutineScope

/**
 * Declared on BoxScope, so it can only be called inside a Box, and the grid fills that Box.
 */
@Composable
internal fun BoxScope.PicksGridContent(
    picksGridState: LazyGridState,
    showWishlistOnly: Boolean,
    wishlist: List<Triple<String, String, String>>,
    onOpenListing: (String) -> Unit,
    items: List<CatalogDto>,
    chat: ChatRepository,
    coroutineScope: CoroutineScope,
    onOpenChat: (conversationId: String, title: String, peerUserId: String?) -> Unit,
    errorMsg: String?,
    setError: (String?) -> Unit,
    tokenStore: TokenStore,
    onOpenStorefront: (handle: String, shopName: String) -> Unit,
    recentViewed: List<Triple<String, String, String>>,
    setRecentViewed: (List<Triple<String, String, String>>) -> Unit,
    commerce: CommerceRepository,
    cartCount: Int,
    cartLines: List<CartLineDto>,
    cartSubtotalUsd: Double,
    cartCurrency: String,
    cartHint: String?,
    setCartBusyHint: (String?) -> Unit,
    setCartCount: (Int) -> Unit,
    setCartLines: (List<CartLineDto>) -> Unit,
    setCartSubtotalUsd: (Double) -> Unit,
    setCartCurrency: (String) -> Unit,
    setWishlist: (List<Triple<String, String, String>>) -> Unit,
    shareListing: (listingId: String, title: String) -> Unit,
    hasMore: Boolean,
    loadingMore: Boolean
) {
    // Two fixed columns with 8dp between them and 10dp between rows. The 8dp top and 12dp bottom
    // padding scroll with the content.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        state = picksGridState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 12.dp, top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Wishlist mode never adds the paging footer, so hasMore and loadingMore have no effect
        // while it is on.
        if (showWishlistOnly) {
            if (wishlist.isEmpty()) {
                // maxLineSpan makes the message take the whole row across both columns instead of
                // only the left cell.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        "No saved listings yet — open a product and tap Save.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                // Keys come from WishlistItemKey. Compose throws on a duplicate key, so two
                // entries that map to the same key would break the grid.
                items(
                    wishlist,
                    key = { WishlistItemKey(it) }
                ) { row ->
                    WishlistRow(row, onOpenListing = onOpenListing)
                }
            }
        } else {
            // Catalog mode has no empty-state message. With an empty items list the grid shows
            // only the footer, or nothing when both paging flags are false. CatalogItemKey keys
            // must also be unique.
            items(
                items = items,
                key = { CatalogItemKey(it) }
            ) { item ->
                CatalogRow(
                    item,
                    chat = chat,
                    coroutineScope = coroutineScope,
                    onOpenChat = onOpenChat,
                    setError = setError,
                    tokenStore = tokenStore,
                    onOpenListing = onOpenListing,
                    onOpenStorefront = onOpenStorefront,
                    setRecentViewed = setRecentViewed,
                    commerce = commerce,
                    setCartBusyHint = setCartBusyHint,
                    setCartCount = setCartCount,
                    setCartLines = setCartLines,
                    setCartSubtotalUsd = setCartSubtotalUsd,
                    setCartCurrency = setCartCurrency,
                    setWishlist = setWishlist,
                    shareListing = shareListing
                )
            }
            // The footer shows while more pages exist or a load is running. For example, hasMore
            // true with loadingMore false still shows it, and passes loadingMore as false.
            if (hasMore || loadingMore) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    LoadingMoreIndicator(loadingMore = loadingMore)
                }
            }
        }
    }
}
