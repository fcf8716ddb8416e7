/*
 * Navigates to the "edit-profile" route when invoked as a callback.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class NavEditProfile(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("edit-profile")
    }
}
