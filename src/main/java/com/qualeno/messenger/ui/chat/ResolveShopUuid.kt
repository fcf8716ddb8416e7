/*
 * Fills resolvedShopUuid for the chat. A non-blank direct uuid wins outright. Otherwise, for a
 * seller or business-role peer with a positive id and a social client, it fetches that peer's
 * profile and takes its business uuid. If neither case matches, both states stay untouched.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.MessengerUserDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.resolveShopUuid(
    shopUuidDirect: String?,
    peer: MessengerUserDto?,
    deps: ChatScreenDeps,
    resolvedShopUuid: MutableState<String?>,
    shopResolveTried: MutableState<Boolean>,
) {
    when {
        !shopUuidDirect.isNullOrBlank() -> {
            resolvedShopUuid.value = shopUuidDirect
        }
        // Only business-like peers can have a shop profile to look up.
        (peer?.isSeller == true || peer?.role in listOf("freelancer", "shop_company", "company")) &&
            peer?.id != null &&
            peer.id > 0 &&
            deps.social != null -> {
            // Set before the request, so the attempt still counts even when the fetch throws.
            shopResolveTried.value = true
            runCatching { deps.social.userProfile(peer.id) }.onSuccess { prof ->
                val u = resolvedShopUuid
                // A blank business uuid becomes null, which keeps the existing value instead of
                // overwriting it.
                resolvedShopUuid.value =
                    prof.user?.businessUuid?.ifBlank { null } ?: u.value
            }
        }
    }
}
