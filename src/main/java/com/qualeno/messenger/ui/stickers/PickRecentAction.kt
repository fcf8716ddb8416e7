/*
 * Binds one recent sticker to the repository, coroutine scope, pick callback, recents store and
 * the picker's shared mutable states, so a cell can hold a no-argument tap handler. Calling it
 * hands all of these to pickRecent, with the sticker itself as the last argument.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

// Tap on a recent sticker cell: picks that sticker.
internal class PickRecentAction(
    private val recent: com.qualeno.messenger.data.api.StickerRecentDto,
    private val repository: com.qualeno.messenger.data.StickerPackRepository,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val onPick: (com.qualeno.messenger.data.StickerPick) -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val remoteRecentsState: MutableState<List<com.qualeno.messenger.data.api.StickerRecentDto>>,
    private val frequentState: MutableState<List<com.qualeno.messenger.data.api.StickerRecentDto>>,
    private val hideRecentsState: MutableState<Boolean>,
    private val softWarnState: MutableState<String?>,
    private val store: com.qualeno.messenger.data.StickerRecentsStore,
    private val localRecentState: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        // The sticker moves from first in the constructor to last here; the other arguments keep
        // their constructor order.
        pickRecent(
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
            recent
        )
    }
}
