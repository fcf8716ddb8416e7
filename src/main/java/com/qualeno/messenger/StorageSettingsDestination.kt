/*
 * Shows storage settings, giving the screen the container's settings preferences, realtime hub and
 * API client, and maps its navigation actions to routes.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.StorageSettingsScreen

internal class StorageSettingsDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Back pops the stack, while the manage-storage, calls-video and cloud actions each push a
        // new settings route on top of this screen.
        StorageSettingsScreen(
            settingsPrefs = container.settingsPrefs,
            onBack = { nav.popBackStack() },
            onOpenManageStorage = { nav.navigate("settings-storage-manage") },
            onOpenCallsVideo = { nav.navigate("settings-calls-video") },
            realtimeHub = container.realtimeHub,
            onOpenQualeNoCloud = { nav.navigate("settings-cloud") },
            api = container.api,
        )
    }
}
