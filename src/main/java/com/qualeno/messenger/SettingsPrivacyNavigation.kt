/*
 * Navigates the held controller to the "settings-privacy" route each time it is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

internal class SettingsPrivacyNavigation(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("settings-privacy")
    }
}
