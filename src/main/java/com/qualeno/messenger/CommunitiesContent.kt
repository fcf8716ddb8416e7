/*
 * Renders the communities destination by giving CommunitiesScreen the features and chat
 * repositories from the container. Back pops the stack, and choosing a chat passes its uuid, title
 * and type unchanged to the controller's openChat.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.features.CommunitiesScreen

internal class CommunitiesContent(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        CommunitiesScreen(
            repository = container.featuresRepository,
            chatRepository = container.chatRepository,
            onBack = { nav.popBackStack() },
            onOpenChat = { uuid, title, type -> nav.openChat(uuid, title, type) },
        )
    }
}
