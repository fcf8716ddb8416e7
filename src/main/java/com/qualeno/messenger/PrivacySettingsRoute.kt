/*
 * Connects the privacy settings screen to the settings preferences and the auth, social and chat
 * repositories, turning its callbacks into navigation.
 */
package com.qualeno.messenger

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.PrivacySettingsScreen

@Composable
internal fun PrivacySettingsRoute(
    container: AppContainer,
    nav: NavHostController,
) {
    // onOpenBlocked navigates to the fixed settings-blocked route, and back pops the current
    // entry.
    PrivacySettingsScreen(
        prefs = container.settingsPrefs,
        authRepository = container.authRepository,
        socialRepository = container.socialRepository,
        chatRepository = container.chatRepository,
        onBack = { nav.popBackStack() },
        onOpenBlocked = { nav.navigate("settings-blocked") },
    )
}
