/*
 * Navigates the held controller to the "settings-updates" route each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class SettingsUpdatesNavigation(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("settings-updates")
    }
}
