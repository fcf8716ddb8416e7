/*
 * Navigates to the "performance-bonus" route each time this callback is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavPerformanceBonus(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("performance-bonus")
    }
}
