/*
 * Navigates to the "seller-customers" route each time this callback is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavSellerCustomers(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("seller-customers")
    }
}
