/*
 * Shows language settings bound to the container's settings preferences, and pops the back stack
 * on back. The class implements the composable function type directly, so an instance can be
 * passed wherever such a lambda is expected.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.LanguageSettingsScreen

internal class LanguageSettingsDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        LanguageSettingsScreen(
            settingsPrefs = container.settingsPrefs,
            onBack = { nav.popBackStack() },
        )
    }
}
