/*
 * Packages a favorites refresh as a no-argument callable. When invoked, it hands the coroutine
 * scope, the busy, warning and error states, the store, the favorites list state and the
 * favoritesOnly snapshot to refreshFavoritesHonest.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.GifFavoritesStore
import kotlinx.coroutines.CoroutineScope

internal class RefreshFavoritesAction(
    private val scope: CoroutineScope,
    private val favBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val favWarn: androidx.compose.runtime.MutableState<String?>,
    private val favError: androidx.compose.runtime.MutableState<String?>,
    private val favStore: GifFavoritesStore,
    private val favorites: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.GifResultDto>>,
    private val favoritesOnly: List<com.qualeno.messenger.data.api.GifResultDto>,
) : () -> Unit {
    /**
     * The last argument is always true for this action, and the others pass through in constructor
     * order.
     */
    override fun invoke() { refreshFavoritesHonest(
        scope,
        favBusy,
        favWarn,
        favError,
        favStore,
        favorites,
        favoritesOnly,
        true,
    ) }
}
