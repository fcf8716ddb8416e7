/*
 * Navigates to the "new" route when invoked as a callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavNew(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("new")
    }
}
