/*
 * Supplies a navigation destination's content: it shows the buyer orders screen backed by the
 * container's commerce repository, and back pops the stack.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.market.BuyerOrdersScreen

internal class BuyerOrdersRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The scope and back stack entry go unused, since this destination reads no arguments.
        BuyerOrdersScreen(
            repo = container.commerceRepository,
            onBack = { nav.popBackStack() },
        )
    }
}
