/*
 * Connects the notification settings screen to the container's shared settings preferences.
 */
package com.qualeno.messenger

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.NotificationSettingsScreen

@Composable
internal fun NotificationSettingsRoute(
    container: AppContainer,
    nav: NavHostController,
) {
    // Going back pops one entry off the navigation stack.
    NotificationSettingsScreen(
        prefs = container.settingsPrefs,
        onBack = { nav.popBackStack() },
    )
}
