/*
 * Hosts the username screen as a navigation destination, giving it the auth and chat repositories
 * from the container.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.account.UsernameScreen

/** Username registration/recovery destination. */
internal class UsernameDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Back pops one entry; opening a chat forwards the screen's uuid and title to nav.openChat
        // with the fixed kind "direct".
        UsernameScreen(
            auth = container.authRepository,
            chat = container.chatRepository,
            onBack = { nav.popBackStack() },
            onOpenChat = { uuid, title -> nav.openChat(uuid, title, "direct") },
        )
    }
}
