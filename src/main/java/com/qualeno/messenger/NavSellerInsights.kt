/*
 * Navigates to the "seller-insights" route each time this callback is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavSellerInsights(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("seller-insights")
    }
}
