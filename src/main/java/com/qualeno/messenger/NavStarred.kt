/*
 * Navigates to the "starred" route when invoked as a callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavStarred(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("starred")
    }
}
