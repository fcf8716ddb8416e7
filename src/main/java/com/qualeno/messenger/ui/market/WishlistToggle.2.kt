package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore

 class WishlistToggle(

    private val tokenStore: TokenStore,

    private val showWishlistOnly: MutableState<Boolean>,

    private val wishlist: MutableState<List<Triple<String, String, String>>>,

    private val marketView: MutableState<String>,

) : () -> Unit {

    override fun invoke() {

        // Flip first, because the branch below must see the new value.
        writeShowWishlistOnly(showWishlistOnly, !readShowWishlistOnly(showWishlistOnly))

        if (readShowWishlistOnly(showWishlistOnly)) {

            // Only turning the filter on reloads the wishlist and switches to picks.
            writeWishlist(wishlist, tokenStore.marketWishlist())

            writeMarketView(marketView, "picks")

        }

    }

}
