/*
 * Navigates to the "broadcasts" route when invoked as a callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavBroadcasts(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("broadcasts")
    }
}
