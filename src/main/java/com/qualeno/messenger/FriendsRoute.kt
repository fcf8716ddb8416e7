/*
 * Renders the friends screen as a navigation destination, backed by the container's social
 * repository, with callbacks that open chats, contacts and storefronts.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.qualeno.messenger.ui.social.FriendsScreen

internal class FriendsRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The chat and storefront callbacks forward their arguments unchanged to the navigation
        // helpers, and the fourth argument is passed as null.
        FriendsScreen(
            container.socialRepository,
            { u, t, tp -> nav.openChat(u, t, tp) },
            { nav.navigate("contacts") },
            null,
            PopBackStackAction(nav),
            { u, t -> nav.openStorefront(u, t) },
        )
    }
}
