/*
 * Draws a 14dp heart icon that mirrors the wishlist-only filter. The heart is filled while the
 * filter is on and outlined while it is off.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

 class WishlistIcon(

    private val showWishlistOnly: MutableState<Boolean>,

) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        // No content description is given, so the icon itself offers no label to accessibility
        // services.
        Icon(if (readShowWishlistOnly(showWishlistOnly)) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, contentDescription = null, modifier = Modifier.size(14.dp))

    }

}

private fun readShowWishlistOnly(state: MutableState<Boolean>): Boolean = state.value
