package com.qualeno.messenger

import androidx.navigation.NavHostController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Joins the market hub and opens its chat; falls back to public rooms on failure. */
internal class JoinMarketHubAction(
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // Launched on the caller's scope, so the join stops if that scope is cancelled.
        scope.launch {
            // Any exception from joinMarketHub other than cancellation sends the user to public rooms
            // instead of the chat.
            runCatching { container.socialRepository.joinMarketHub() }
                .onSuccess { g ->
                    val title = g.title ?: g.peer?.name ?: "Market Hub"
                    // The title falls back to the group title, then the peer name, then "Market
                    // Hub"; the type defaults to "group".
                    nav.openChat(g.uuid, title, g.type ?: "group")
                }
                .onFailure {
                    if (it is CancellationException) throw it
                    nav.navigate("public-rooms")
                }
        }
    }
}
