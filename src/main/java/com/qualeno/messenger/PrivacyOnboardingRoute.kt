/*
 * Shows the privacy onboarding step by handing the auth, commerce, token-store and geo-ladder
 * dependencies from the app container to PrivacyOnboardingScreen, then moves to home when that
 * screen reports it is done.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.qualeno.messenger.ui.onboarding.PrivacyOnboardingScreen

internal class PrivacyOnboardingRoute(
    private val container: com.qualeno.messenger.AppContainer,
    private val nav: androidx.navigation.NavHostController,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        PrivacyOnboardingScreen(
            auth = container.authRepository,
            commerce = container.commerceRepository,
            tokenStore = container.tokenStore,
            geoLadder = container.geoLadderRepository,
            onDone = {
                nav.navigate("home") {
                    // Removing the onboarding entry on the way to home means Back from home does
                    // not return to onboarding.
                    popUpTo("privacy-onboarding") { inclusive = true }
                }
            },
        )
    }
}
