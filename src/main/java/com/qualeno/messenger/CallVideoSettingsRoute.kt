/*
 * Connects the call and video settings screen to the container's shared settings preferences.
 */
package com.qualeno.messenger

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.CallVideoSettingsScreen

@Composable
internal fun CallVideoSettingsRoute(
    container: AppContainer,
    nav: NavHostController,
) {
    // Going back pops one entry off the navigation stack.
    CallVideoSettingsScreen(
        prefs = container.settingsPrefs,
        onBack = { nav.popBackStack() },
    )
}
