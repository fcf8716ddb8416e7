/*
 * Shows the performance bonus screen as a navigation destination backed by the container's
 * performance bonus repository. Back pops the stack, and the wallet history action pushes
 * "wallet-history" on top, so going back from there returns here.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.bonus.PerformanceBonusScreen

internal class PerformanceBonusRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PerformanceBonusScreen(
            repo = container.performanceBonusRepository,
            onBack = { nav.popBackStack() },
            onOpenWalletHistory = {
                nav.navigate("wallet-history")
            },
        )
    }
}
