/*
 * Shows the listing detail screen for the listing named by the back stack entry's "uuid" argument,
 * and sends the screen's back, chat, call and storefront callbacks to the nav controller or the
 * outgoing call helper.
 */
package com.qualeno.messenger

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.qualeno.messenger.ui.market.ListingDetailScreen

internal class ListingDetailRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
    private val context: Context,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing "uuid" becomes an empty string, a null chat type opens as "direct", calls use
        // "p2p", and the shop title is URL-encoded so a / in it cannot split the route.
        ListingDetailScreen(
            repo = container.commerceRepository,
            chatRepo = container.chatRepository,
            listingUuid = entry.arguments?.getString("uuid").orEmpty(),
            onBack = { nav.popBackStack() },
            onOpenChat = { cUuid, cTitle, cType -> nav.openChat(cUuid, cTitle, cType ?: "direct") },
            onStartCall = { cUuid, cTitle, cType, id ->
                openOutgoingCall(context, container, nav, cUuid, cTitle, cType, id, "p2p")
            },
            onOpenStorefront = { bizUuid, shopTitle ->
                nav.navigate("storefront/$bizUuid/${java.net.URLEncoder.encode(shopTitle, java.nio.charset.StandardCharsets.UTF_8.toString())}")
            },
            tokens = container.tokenStore,
        )
    }
}
