/*
 * Click handler that flips the wishlist-only filter. When the filter turns on, it reloads the
 * wishlist from TokenStore into Compose state and switches the market view to picks. Turning it
 * off changes only the flag and leaves the loaded wishlist and the view as they were.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore

 class WishlistFilterToggle(

    private val tokenStore: TokenStore,

    private val showWishlistOnly: MutableState<Boolean>,

    private val wishlist: MutableState<List<Triple<String, String, String>>>,

    private val marketView: MutableState<String>,

) : () -> Unit {

    override fun invoke() {

        writeShowWishlistOnly(showWishlistOnly, !readShowWishlistOnly(showWishlistOnly))

        // The flag is read after the write, so this branch runs only on the off-to-on change.
        if (readShowWishlistOnly(showWishlistOnly)) {

            writeWishlist(wishlist, tokenStore.marketWishlist())

            writeMarketView(marketView, "picks")

        }

    }

}

private fun readShowWishlistOnly(state: MutableState<Boolean>): Boolean = state.value

private fun writeShowWishlistOnly(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeWishlist(wishlist: MutableState<List<Triple<String, String, String>>>, value: List<Triple<String, String, String?>>) {
    // A null third value becomes an empty string, so the stored list fits the state's non-null
    // String triples.
    wishlist.value = value.map { Triple(it.first, it.second, it.third.orEmpty()) }
}

private fun writeMarketView(marketView: MutableState<String>, value: String) { marketView.value = value }
