package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerRecentDto
import kotlinx.coroutines.CoroutineScope

/** Picks a built-in emoji from the grid. */
internal class PickEmojiAction(
    private val emoji: String,
    private val store: StickerRecentsStore,
    private val packsRepo: StickerPackRepository,
    private val scope: CoroutineScope,
    private val onPick: (StickerPick) -> Unit,
    private val loading: MutableState<Boolean>,
    private val localRecent: MutableState<List<String>>,
    private val hideRecents: MutableState<Boolean>,
    private val remoteRecents: MutableState<List<StickerRecentDto>>,
    private val frequent: MutableState<List<StickerRecentDto>>,
    private val softWarn: MutableState<String>,
) : () -> Unit {
    /**
     * Forwards to pickEmoji with the emoji moved to the last position, unlike the constructor
     * order. remoteRecents and frequent have the same type, so swapping them would still compile.
     */
    override fun invoke() = pickEmoji(
        store, packsRepo, scope, onPick, loading, localRecent,
        hideRecents, remoteRecents, frequent, softWarn, emoji,
    )
}
