/*
 * Composable function object that draws the accessibility settings screen for its navigation
 * destination. It passes the screen the container's settings preferences and a back action bound
 * to the same controller.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.AccessibilitySettingsScreen

internal class AccessibilitySettingsRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A new pop-back object is built on every composition of this route.
        AccessibilitySettingsScreen(
            container.settingsPrefs,
            AccessibilitySettingsPopBack(
                nav
            )
        )
    }
}
