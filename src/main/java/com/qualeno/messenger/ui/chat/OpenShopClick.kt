/*
 * Click handler that opens a seller's storefront, preferring a uuid already resolved into shared
 * state over the one passed in directly. When neither is usable it shows a toast, then fetches the
 * seller's profile on the given coroutine scope. A business uuid found there is cached in
 * resolvedShopUuid and opened. An empty result or an exception sets shopResolveTried, which
 * changes what the next click's toast says.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.MessengerUserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenShopClick(
    private val shopUuidDirect: String?,
    private val actions: ChatScreenActions,
    private val peer: MessengerUserDto?,
    private val chatContext: Context,
    private val deps: ChatScreenDeps,
    private val scope: CoroutineScope,
    private val resolvedShopUuid: MutableState<String?>,
    private val shopResolveTried: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A blank resolved value falls through, so a resolved "" with a direct "abc" opens "abc".
        val uuid = resolvedShopUuid.value?.takeIf { it.isNotBlank() } ?: shopUuidDirect
        if (!uuid.isNullOrBlank()) {
            // The title falls back from a non-blank business name to the peer's name, then to
            // "Shop" when there is no peer.
            actions.onOpenStorefront.invoke(uuid, peer?.businessName?.takeIf { it.isNotBlank() } ?: peer?.name ?: "Shop")
        } else {
            Toast.makeText(
                chatContext,
                if (shopResolveTried.value) {
                    "No Lumora catalogue yet — seller has no shop uuid"
                } else {
                    "Looking up Lumora catalogue…"
                },
                Toast.LENGTH_SHORT,
            ).show()
            // No shop uuid known yet: look it up from the seller's profile.
            val sellerUserId = peer?.id ?: return
            // Without a social client no lookup runs, so the click only shows the toast.
            if (deps.social == null) return
            scope.launch {
                runCatching { deps.social.userProfile(sellerUserId) }
                    .onSuccess { response ->
                        val bu = response.user?.businessUuid?.takeIf { it.isNotBlank() }
                        if (bu != null) {
                            resolvedShopUuid.value = bu
                            actions.onOpenStorefront.invoke(
                                bu,
                                response.user?.businessName?.takeIf { it.isNotBlank() } ?: peer?.name ?: "Shop",
                            )
                        } else {
                            // Only the flag is set and resolvedShopUuid stays empty, so every
                            // later click repeats the lookup.
                            shopResolveTried.value = true
                            Toast.makeText(
                                chatContext,
                                "No Lumora catalogue on this profile · not Meta Catalog",
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                    .onFailure {
                        shopResolveTried.value = true
                        Toast.makeText(
                            chatContext,
                            "Couldn’t load catalogue — Retry from chat header",
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
            }
        }
    }
}
