/*
 * Navigates to the "buyer-orders" route when invoked as a callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavBuyerOrders(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("buyer-orders")
    }
}
