/*
 * Wraps navigation to the "affiliates" route in a no-argument callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

/** Affiliates route. */
internal class NavAffiliates(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("affiliates")
    }
}
