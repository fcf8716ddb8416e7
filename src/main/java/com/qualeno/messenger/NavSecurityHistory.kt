/*
 * Navigates to the "security-history" route each time this callback is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavSecurityHistory(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("security-history")
    }
}
