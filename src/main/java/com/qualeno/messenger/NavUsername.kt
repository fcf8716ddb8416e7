/*
 * Navigates to the "username" route when invoked as a callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavUsername(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("username")
    }
}
