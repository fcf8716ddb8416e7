/*
 * Renders the public rooms screen with the social and chat repositories, wrapping the call in a
 * Compose trace section that is opened and closed only while a trace is in progress. Rooms and
 * chats both open through the same chat navigation helper.
 */
package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.geo.GeoLadderRepository
import com.qualeno.messenger.ui.social.PublicRoomsScreen

internal class PublicRoomsRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Paired with the check after the screen call, so compositions made while no trace is
        // running skip both the start and the end call.
        if (isTraceInProgress()) {
            traceEventStart(
                522885243,
                0,
                -1,
                "com.qualeno.messenger.MessengerNav.<anonymous>.<anonymous> (MainActivity.kt:1479)",
            )
        }
        PublicRoomsScreen(
            container.socialRepository,
            container.chatRepository,
            onOpenRoom = { uuid -> nav.openChat(uuid, "Room", "group") },
            onOpenChat = { u, t, tp -> nav.openChat(u, t, tp) },
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
