/*
 * Picks the top bar title from two shared states and redraws when either one changes.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ShopTitle(
    private val isSeller: MutableState<Boolean>,
    private val businessProfileType: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
        when {
            // Non-sellers always get My shop, whatever the profile type is.
            !isSeller.value -> "My shop"
            businessProfileType.value == "freelancer" -> "My staff profile"
            else -> "Catalog manager"
        },
    )
    }
}
