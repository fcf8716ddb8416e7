/*
 * Composable label for saved listings that shows the wishlist size read from Compose state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

 class WishlistCountLabel(

    private val wishlist: MutableState<List<Triple<String, String, String>>>,

) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        // An empty list shows "Saved", and three entries show "Saved (3)".
        Text(if (readWishlist(wishlist).isEmpty()) "Saved" else "Saved (${readWishlist(wishlist).size})", fontSize = 12.sp)

    }

}

private fun readWishlist(wishlist: MutableState<List<Triple<String, String, String>>>): List<Triple<String, String, String>> = wishlist.value
