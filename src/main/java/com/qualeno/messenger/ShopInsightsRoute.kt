/*
 * Renders the shop insights screen as a navigation destination, fed by the container's commerce
 * repository. Its only way out is back, which pops one entry off the controller's stack.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.seller.ShopInsightsScreen

internal class ShopInsightsRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ShopInsightsScreen(
            repository = container.commerceRepository,
            onBack = { nav.popBackStack() },
        )
    }
}
