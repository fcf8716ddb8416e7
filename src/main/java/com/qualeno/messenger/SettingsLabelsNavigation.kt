/*
 * Navigates the held controller to the "settings-labels" route each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class SettingsLabelsNavigation(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("settings-labels")
    }
}
