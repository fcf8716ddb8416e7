/*
 * Turns taps on catalog items and on recently viewed rows into navigation. Only item taps update
 * the recently viewed history.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.CatalogDto

private class OpenListingClick(
    private val item: CatalogDto,
    private val tokenStore: TokenStore,
    private val onOpenListing: (String) -> Unit,
    private val onOpenStorefront: (String, String?) -> Unit,
    private val recentViewed: MutableState<List<Triple<String, String, String>>>
) : Function0<Unit> {
  override fun invoke() {
    openListing(tokenStore, onOpenListing, onOpenStorefront, recentViewed, item)
  }
}

/**
 * Opens [item]'s listing and records it among the recently viewed (on the device and on screen);
 * an item without a uuid opens its seller's storefront instead.
 */
internal fun openListing(
    tokenStore: TokenStore,
    onOpenListing: (String) -> Unit,
    onOpenStorefront: (String, String?) -> Unit,
    recentViewed: MutableState<List<Triple<String, String, String>>>,
    item: CatalogDto,
) {
    // A blank uuid is treated like a missing one and falls through to the storefront path.
    val uuid = item.uuid?.takeIf { it.isNotBlank() }
    if (uuid != null) {
        tokenStore.pushRecentMarketViewed(uuid, item.title, item.images?.firstOrNull())
        // The screen list is reloaded from the token store rather than appended locally, so it
        // matches what the store kept. A null image becomes "".
        recentViewed.value = tokenStore.recentMarketViewed().map { Triple(it.first, it.second, it.third.orEmpty()) }
        onOpenListing(uuid)
    } else {
        // If the business uuid is also null or blank, the tap does nothing.
        item.businessProfileUuid?.takeIf { it.isNotBlank() }?.let { onOpenStorefront(it, item.businessName) }
    }
}

/**
 * This takes a recently viewed row and opens its first element without recording the view again.
 */
internal fun OpenListingClick(
    onOpenListing: (String) -> Unit,
    row: Triple<String, String, String>,
) {
    onOpenListing(row.first)
}
