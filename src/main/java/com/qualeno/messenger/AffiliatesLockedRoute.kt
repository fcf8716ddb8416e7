package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.market.AffiliatesScreen

internal class AffiliatesLockedRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Differs from AffiliatesRoute only by passing showStartedMessage = true; the "username"
        // destination is still pushed on top of this one.
        AffiliatesScreen(
            commerce = container.commerceRepository,
            onBack = { nav.popBackStack() },
            showStartedMessage = true,
            onClaimUsername = { nav.navigate("username") },
        )
    }
}
