/*
 * Renders the broadcast lists screen as a navigation destination, wiring container repositories
 * and navigation callbacks into it.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.qualeno.messenger.ui.broadcast.BroadcastListsScreen

internal class BroadcastListsRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The scope and entry arguments go unused; the two lambdas navigate to the plans and
        // broadcast-policy routes by their string names.
        BroadcastListsScreen(
            container.broadcastRepository,
            container.socialRepository,
            { nav.navigate("plans") },
            { nav.navigate("broadcast-policy") },
            PopBackStackAction(nav),
        )
    }
}
