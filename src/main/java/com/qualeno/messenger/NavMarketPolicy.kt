/*
 * Navigates to the "market-policy" route, which is separate from "broadcast-policy", when invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

/** Market policy route. */
internal class NavMarketPolicy(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("market-policy")
    }
}
