/*
 * Renders the seller customers screen as a navigation destination, backed by the container's
 * commerce repository. Back pops one entry off the stack. Opening a chat passes the screen's id,
 * title and type unchanged to the controller's openChat helper.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.market.SellerCustomersScreen

internal class SellerCustomersRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SellerCustomersScreen(
            repository = container.commerceRepository,
            onBack = { nav.popBackStack() },
            onOpenChat = { cUuid, title, type ->
                nav.openChat(cUuid, title, type)
            },
        )
    }
}
