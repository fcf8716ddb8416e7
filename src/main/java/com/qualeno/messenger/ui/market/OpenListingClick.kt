package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.CatalogDto

/**
 * Shares openListing with AddToCartClick's option-required path, so both open a listing the same
 * way.
 */
private class OpenListingClick(
    private val item: CatalogDto,
    private val tokenStore: TokenStore,
    private val onOpenListing: (String) -> Unit,
    private val onOpenStorefront: (String, String?) -> Unit,
    private val recentViewed: MutableState<List<Triple<String, String?, String?>>>
) : Function0<Unit> {
  override fun invoke() {
    openListing(tokenStore, onOpenListing, onOpenStorefront, recentViewed, item)
  }
}
