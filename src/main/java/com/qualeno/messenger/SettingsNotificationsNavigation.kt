/*
 * Navigates the held controller to the "settings-notifications" route each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class SettingsNotificationsNavigation(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("settings-notifications")
    }
}
