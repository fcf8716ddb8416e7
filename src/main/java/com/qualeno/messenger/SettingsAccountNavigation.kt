/*
 * Navigates the held controller to the "settings-account" route each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class SettingsAccountNavigation(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("settings-account")
    }
}
