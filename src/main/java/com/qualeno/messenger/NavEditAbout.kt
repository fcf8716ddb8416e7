/*
 * Navigates to the "edit-about" route when invoked as a callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavEditAbout(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("edit-about")
    }
}
