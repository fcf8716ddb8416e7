/*
 * Renders the public rooms screen opened at a slug taken from the back-stack entry's arguments,
 * inside the same trace bracket as the plain public rooms route. The slug is URL-decoded before
 * use and falls back to the raw text if decoding fails. A blank result opens the screen with no
 * initial slug.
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

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

internal class PublicRoomsSlugRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -2086182118,
                0,
                -1,
                "com.qualeno.messenger.MessengerNav.<anonymous>.<anonymous> (MainActivity.kt:1491)",
            )
        }
        // A missing arguments bundle or a missing key yields an empty string rather than null.
        val rawSlug = entry.arguments?.getString("slug").orEmpty()
        // Keep the raw slug when it isn't valid URL encoding.
        val slug =
            runCatching {
                URLDecoder.decode(
                    rawSlug,
                    StandardCharsets.UTF_8.toString(),
                )
            }.getOrDefault(rawSlug)
        PublicRoomsScreen(
            container.socialRepository,
            container.chatRepository,
            onOpenRoom = { uuid -> nav.openChat(uuid, "Room", "group") },
            onOpenChat = { u, t, tp -> nav.openChat(u, t, tp) },
            initialSlug = slug.ifBlank { null },
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
