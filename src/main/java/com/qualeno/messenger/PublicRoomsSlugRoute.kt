package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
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

/**
 * Same screen as PublicRoomsRoute, but seeded from the "slug" path argument.
 */
internal class PublicRoomsSlugRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -2086182118,
                changed,
                -1,
                "com.qualeno.messenger.MessengerNav.<anonymous>.<anonymous> (MainActivity.kt:1491)",
            )
        }
        // A missing arguments bundle or slug key yields an empty string rather than null.
        val rawSlug = entry.arguments?.getString("slug").orEmpty()
        // Keep the raw slug when it isn't valid URL encoding.
        val slug =
            runCatching {
                // Decodes percent escapes as UTF-8 and also turns '+' into a space. For example,
                // "a%20b+c" becomes "a b c".
                URLDecoder.decode(
                    rawSlug,
                    StandardCharsets.UTF_8.toString(),
                )
            }.getOrDefault(rawSlug)
        // A slug that is blank after decoding, such as "%20", is passed as null. The screen then
        // opens exactly as the unseeded route does. Stability groups follow the same three-bit
        // shifts per repository position as PublicRoomsRoute.
        PublicRoomsScreen(
            container.socialRepository,
            container.chatRepository,
            container.tokenStore,
            container.geoLadderRepository,
            { u, t, tp -> openChat(nav, u, t, tp) },
            { nav.navigate("market-policy") },
            PopBackStackAction(nav),
            false,
            0,
            slug.ifBlank { null },
            null,
            0,
            composer,
            0xc00000 or
                SocialRepository.Companion.stable or
                (ChatRepository.Companion.stable shl 3) or
                (TokenStore.Companion.stable shl 6) or
                (GeoLadderRepository.Companion.stable shl 9),
            0,
            3328,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
