/*
 * Supplies a navigation destination's content: the seller orders screen, given the container's
 * commerce repository, with back popping the stack. It reads nothing from the back stack entry.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.market.SellerOrdersScreen

internal class SellerOrdersRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SellerOrdersScreen(
            repo = container.commerceRepository,
            onBack = { nav.popBackStack() },
        )
    }
}
