/*
 * Composable function object that draws the wallet history screen. It passes the screen the
 * container's chat repository, a back action and a receipt opener, both bound to one navigation
 * controller.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.payments.WalletHistoryScreen

internal class WalletHistoryRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The order is repository, then back, then open-receipt, and the callbacks are rebuilt on
        // each composition.
        WalletHistoryScreen(
            container.chatRepository,
            WalletHistoryPopBack(
                nav
            ),
            WalletHistoryOpenReceipt(
                nav
            )
        )
    }
}
