/*
 * Navigates to the "seller-orders" route each time this callback is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavSellerOrders(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("seller-orders")
    }
}
