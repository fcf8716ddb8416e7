/*
 * Toggles an item in the device wishlist under the given id, then reloads the whole stored list
 * into screen state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.CatalogDto

internal class WishlistToggle(
    private val tokenStore: TokenStore,
    private val id: String,
    private val item: CatalogDto,
    private val wishlist: MutableState<List<Triple<String, String, String>>>
) : Function0<Unit> {
  override fun invoke() {
    tokenStore.toggleMarketWishlist(id, item.title, item.images?.firstOrNull())
    setWishlist(wishlist, tokenStore.marketWishlist())
  }
}

/**
 * Null images become "" because the screen state holds non-null triples.
 */
private fun setWishlist(wishlist: MutableState<List<Triple<String, String, String>>>, value: List<Triple<String, String, String?>>) {
    wishlist.value = value.map { Triple(it.first, it.second, it.third.orEmpty()) }
}
