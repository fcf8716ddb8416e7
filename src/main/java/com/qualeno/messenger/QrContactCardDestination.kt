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
        // "username" is pushed above this card, so Back from there returns here; chats opened from
        // the card are always "direct".
        QrContactCardScreen(
            authRepository = container.authRepository,
            chatRepository = container.chatRepository,
            onBack = { nav.popBackStack() },
            onOpenChat = { uuid, title -> openChat(nav, uuid, title, "direct") },
            onOpenUsername = { nav.navigate("username") },
        )
    }
}
