/*
 * Fills a lazy list from one snapshot of the favorites list. The item count, the per-item keys and
 * content types, and each item's content all read that same snapshot, so they stay in step for the
 * pass. Each item is drawn by a StickerItemContent built with the snapshot and the picker's shared
 * states, then invoked with the item scope and index.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

// LazyRow content that lists the favorite stickers.
internal class RecentsLazyRowContent(
    private val favoritesState: MutableState<List<String>>,
    private val store: com.qualeno.messenger.data.StickerRecentsStore,
    private val repository: com.qualeno.messenger.data.StickerPackRepository,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val onPick: (com.qualeno.messenger.data.StickerPick) -> Unit,
    private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val localRecentState: androidx.compose.runtime.MutableState<List<String>>,
    private val hideRecentsState: androidx.compose.runtime.MutableState<Boolean>,
    private val remoteRecentsState: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.StickerRecentDto>>,
    private val frequentState: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.StickerRecentDto>>,
    private val softWarnState: androidx.compose.runtime.MutableState<String?>,
    private val errorState: androidx.compose.runtime.MutableState<String?>,
    private val flashState: androidx.compose.runtime.MutableState<String?>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(lazyListScope: androidx.compose.foundation.lazy.LazyListScope) {
        // Reading once keeps the count and the per-index lookups consistent even if favoritesState
        // changes during this pass.
        val snap = readFavorites(favoritesState)
        val key = FavoriteKeyMapper
        // Content types come from ItemsNoContentType, which yields null for every item. A new
        // StickerItemContent is created on each item call and run at once.
        lazyListScope.items(
            snap.size,
            key = if (key != null) ItemKeyAt(key, snap) else null,
            contentType = ItemContentTypeAt(ItemsNoContentType, snap),
            itemContent = { i -> StickerItemContent(
                snap,
                store,
                repository,
                scope,
                onPick,
                loadingState,
                localRecentState,
                hideRecentsState,
                remoteRecentsState,
                frequentState,
                softWarnState,
                favoritesState,
                errorState,
                flashState,
            )(this, i) },
        )
    }
}
