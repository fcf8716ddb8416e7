/*
 * Navigates to the "plans" route when invoked as a callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavPlans(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("plans")
    }
}
