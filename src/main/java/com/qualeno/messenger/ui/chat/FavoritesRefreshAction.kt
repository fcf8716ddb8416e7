/*
 * Turns a favorites refresh into a no-argument callback that keeps its scope, busy flag, message
 * states, store and lists, and hands them all to refreshFavoritesHonest on each call.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.GifFavoritesStore
import com.qualeno.messenger.data.api.GifResultDto
import kotlinx.coroutines.CoroutineScope

internal class FavoritesRefreshAction(
    private val scope: CoroutineScope,
    private val favBusy: MutableState<Boolean>,
    private val favWarn: MutableState<String?>,
    private val favError: MutableState<String?>,
    private val favStore: GifFavoritesStore,
    private val favorites: MutableState<List<GifResultDto>>,
    private val favoritesOnly: List<GifResultDto>,
) : () -> Unit {
    override fun invoke() {
        // The last argument is always the literal true, and favoritesOnly is a plain List
        // reference fixed when this action was built.
        refreshFavoritesHonest(scope, favBusy, favWarn, favError, favStore, favorites, favoritesOnly, true)
    }
}
