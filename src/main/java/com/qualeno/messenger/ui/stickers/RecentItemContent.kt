/*
 * Renders the recent sticker at a given index as a sticker cell in a lazy list, wiring its tap to
 * picking that sticker and its row action to toggling its emoji as a favorite. All the state it
 * touches arrives through the constructor. On each composition it reads the sticker from the list,
 * checks the current favorites, and builds fresh PickRecentAction and ToggleFavoriteAction objects
 * that share those same states.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// One cell of the recents row.
public class RecentItemContent(
    private val items: List<com.qualeno.messenger.data.api.StickerRecentDto>,
     private val favoritesState: androidx.compose.runtime.MutableState<List<String>>,
    private val repository: com.qualeno.messenger.data.StickerPackRepository,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val onPick: (com.qualeno.messenger.data.StickerPick) -> Unit,
    private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val remoteRecentsState: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.StickerRecentDto>>,
    private val frequentState: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.StickerRecentDto>>,
    private val hideRecentsState: androidx.compose.runtime.MutableState<Boolean>,
    private val softWarnState: androidx.compose.runtime.MutableState<String?>,
    private val store: com.qualeno.messenger.data.StickerRecentsStore,
    private val localRecentState: androidx.compose.runtime.MutableState<List<String>>,
    private val errorState: androidx.compose.runtime.MutableState<String?>,
    private val flashState: androidx.compose.runtime.MutableState<String?>,
) : @androidx.compose.runtime.Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(localLazyItemScope: LazyItemScope, index: Int) {
        // Indexing throws when index lies outside items, so the caller's item count has to match
        // this list's size.
        val recent = items[index]
        val emoji = recent.emoji
        // animated is true only for an explicit true, so a null flag counts as not animated. A
        // null or blank emoji is never marked favorite, since favorites are matched by emoji text.
        StickerCell(
            emoji = recent.emoji,
            imageUrl = recent.mediaUrl,
            animated = recent.isAnimated == true,
            favorite = !emoji.isNullOrBlank() && readFavorites(favoritesState).contains(emoji),
            onTap = PickRecentAction(
                recent,
                repository,
                scope,
                onPick,
                loadingState,
                remoteRecentsState,
                frequentState,
                hideRecentsState,
                softWarnState,
                store,
                localRecentState,
            ),
            onRowAction = ToggleFavoriteAction(
                recent.emoji,
                store,
                loadingState,
                favoritesState,
                errorState,
                flashState,
            )
        )
    }
}
