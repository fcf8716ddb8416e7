/*
 * Packs one emoji, and everything the pick flow needs, into a no-argument callback, so a cell can
 * start a pick without knowing which state it touches. The class holds no logic of its own.
 * Invoking it hands every captured value to pickEmoji, which does the work.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerRecentDto
import kotlinx.coroutines.CoroutineScope

internal class PickEmojiAction(
    private val emoji: String,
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
) : () -> Unit {
    override fun invoke() {
        // Every call passes the same captured objects. Repeated clicks therefore act on the same
        // store, scope and state holders, which are shared with the screen that built this action.
        pickEmoji(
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
            emoji = emoji,
        )
    }
}
