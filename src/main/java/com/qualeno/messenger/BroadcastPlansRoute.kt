/*
 * Renders the broadcast plans screen as a navigation destination, passing it the broadcast and
 * commerce repositories from the container.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.qualeno.messenger.ui.broadcast.BroadcastPlansScreen

internal class BroadcastPlansRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Scope and entry go unused; the lambda navigates to the broadcast-policy route by its
        // string name.
        BroadcastPlansScreen(
            container.broadcastRepository,
            container.commerceRepository,
            { nav.navigate("broadcast-policy") },
            PopBackStackAction(nav),
        )
    }
}
