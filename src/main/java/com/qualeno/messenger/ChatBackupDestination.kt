/*
 * Builds the chat backup screen from the container's chat repository and settings preferences, and
 * pops the back stack when the user goes back.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.ChatBackupScreen

internal class ChatBackupDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        ChatBackupScreen(
            repo = container.chatRepository,
            settingsPrefs = container.settingsPrefs,
            onBack = { nav.popBackStack() },
            onRestoreComplete = {
                container.syncCoordinator.syncNowAsync("backup_restore")
            },
        )
    }
}
