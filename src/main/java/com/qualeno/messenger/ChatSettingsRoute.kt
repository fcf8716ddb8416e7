/*
 * Connects the chat settings screen to the container's settings preferences and its social and
 * chat repositories, turning its callbacks into navigation.
 */
package com.qualeno.messenger

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.ChatSettingsScreen

@Composable
internal fun ChatSettingsRoute(
    container: AppContainer,
    nav: NavHostController,
) {
    // Backup and scheduled navigate to fixed route strings, while back pops the current entry.
    ChatSettingsScreen(
        prefs = container.settingsPrefs,
        socialRepository = container.socialRepository,
        chatRepository = container.chatRepository,
        onBack = { nav.popBackStack() },
        onOpenBackup = { nav.navigate("settings-backup") },
        onOpenScheduled = { nav.navigate("settings-scheduled") },
    )
}
