package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.market.AffiliatesScreen

internal class AffiliatesRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Same screen as the locked route minus showStartedMessage = true; "username" is pushed on
        // top, so back returns here.
        AffiliatesScreen(
            commerce = container.commerceRepository,
            onBack = { nav.popBackStack() },
            onClaimUsername = { nav.navigate("username") },
        )
    }
}
