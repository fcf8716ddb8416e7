/*
 * Shows the hub of scheduled messages, which it reads through the container's chat repository, and
 * pops the back stack on back.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.features.ScheduledMessagesHubScreen

internal class ScheduledHubDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        ScheduledMessagesHubScreen(
            chat = container.chatRepository,
            onBack = { nav.popBackStack() },
            onOpenChat = { uuid, title, type ->
                nav.openChat(uuid, title, type)
            },
        )
    }
}
