/*
 * Hosts the QR contact card screen as a navigation destination, supplying the container's auth and
 * chat repositories and turning its callbacks into navigation calls.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.settings.QrContactCardScreen

/** QR contact card destination. */
internal class QrContactCardDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Opening a chat forwards the screen's uuid and title with the fixed kind "direct";
        // claiming a username pushes the "username" route.
        QrContactCardScreen(
            auth = container.authRepository,
            chat = container.chatRepository,
            onBack = { nav.popBackStack() },
            onOpenChat = { uuid, title -> nav.openChat(uuid, title, "direct") },
            onClaimUsername = { nav.navigate("username") },
        )
    }
}
