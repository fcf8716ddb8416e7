/*
 * Renders one emoji cell of a lazy list by index. It looks up the emoji, draws a StickerCell and
 * gives it a pick callback and a favorite-toggle callback, both built from the shared store,
 * repository, coroutine scope and state holders. Both callbacks write into the state objects the
 * screen passed in, so a pick or a toggle shows up wherever those states are read.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerRecentDto
import kotlinx.coroutines.CoroutineScope

class StickerItemContent(
    private val items: List<String>,
    private val store: StickerRecentsStore,
    private val packsRepo: StickerPackRepository,
    private val coroutineScope: CoroutineScope,
    private val onPick: (StickerPick) -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val localRecentState: MutableState<List<String>>,
    private val hideRecentsState: MutableState<Boolean>,
    private val remoteRecentsState: MutableState<List<StickerRecentDto>>,
    private val frequentState: MutableState<List<StickerRecentDto>>,
    private val softWarnState: MutableState<String?>,
    private val favoritesState: MutableState<List<String>>,
    private val errorState: MutableState<String?>,
    private val flashState: MutableState<String?>,
) :
    @Composable
    (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException, so items must have the same
        // size as the item count given to the lazy list.
        val emoji = items[index]
        // Every cell gets null as the second argument and videoCapable as true. New action objects
        // are created each time this cell composes.
        StickerCell(
            emoji,
            null,
            videoCapable = true,
            onClick = PickEmojiAction(
                emoji = emoji,
                store = store,
                packsRepo = packsRepo,
                coroutineScope = coroutineScope,
                onPick = onPick,
                loadingState = loadingState,
                localRecentState = localRecentState,
                hideRecentsState = hideRecentsState,
                remoteRecentsState = remoteRecentsState,
                frequentState = frequentState,
                softWarnState = softWarnState,
            ),
            onToggleFavorite = ToggleFavoriteAction(
                emoji = emoji,
                store = store,
                loadingState = loadingState,
                favoritesState = favoritesState,
                errorState = errorState,
                flashState = flashState,
            )
        )
    }

}
