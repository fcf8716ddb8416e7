/*
 * Coroutine body that joins the Market Hub, shares the catalog into it, then reports through info
 * state and the hub-opening callback, or through error state on failure.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError

internal class ShareCatalogToMarketHub(
    private val social: SocialRepository,
    private val chat: ChatRepository,
    private val catalogUuid: String,
    private val onOpenMarketHub: ((String, String) -> Unit)?,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
            runCatching {
                // Joining comes first because its result supplies the hub uuid the share targets;
                // if it throws, nothing is shared.
                val hub = social.joinMarketHub()
                chat.shareCatalog(hub.uuid, catalogUuid)
                hub
            }.onSuccess { hub ->
                info.value = "Shared to Market Hub"
                // A hub with no title still opens, labelled Market Hub.
                onOpenMarketHub?.invoke(hub.uuid, hub.title ?: "Market Hub")
            }.onFailure {
                // Failure from either the join or the share lands here as one readable message.
                error.value = ApiError.message(it)
            }
        }
}
