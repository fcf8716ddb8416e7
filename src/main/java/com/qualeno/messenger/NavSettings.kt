/*
 * Navigates to the "settings" route when invoked as a callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavSettings(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("settings")
    }
}
