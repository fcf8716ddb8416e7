/*
 * Shows the cloud settings screen, backed by the container's API client, and wires its actions to
 * navigation. Back pops the stack, while the media-library and backup actions each push a settings
 * route on top of this screen.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.QualeNoCloudScreen

internal class QualeNoCloudDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Both routes must match registered destinations exactly.
        QualeNoCloudScreen(
            api = container.api,
            onBack = { nav.popBackStack() },
            onOpenMediaLibrary = { nav.navigate("settings-media-library") },
            onBackup = { nav.navigate("settings-backup") },
        )
    }
}
