/*
 * Turns a tap on one pack sticker into a no-argument callback. The sticker, repositories and
 * shared state are held in fields and handed to pickSticker when the callback runs, so the caller
 * can pass this object where a () -> Unit is expected.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerDto
import com.qualeno.messenger.data.api.StickerRecentDto
import kotlinx.coroutines.CoroutineScope

/** Picks a pack sticker. */
internal class PickStickerAction(
    private val sticker: StickerDto,
    private val packsRepo: StickerPackRepository,
    private val scope: CoroutineScope,
    private val onPick: (StickerPick) -> Unit,
    private val loading: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val store: StickerRecentsStore,
    private val localRecent: MutableState<List<String>>,
    private val hideRecents: MutableState<Boolean>,
    private val remoteRecents: MutableState<List<StickerRecentDto>>,
    private val frequent: MutableState<List<StickerRecentDto>>,
) : () -> Unit {
    /**
     * pickSticker takes its arguments in its own order, with the sticker last, which is not the
     * constructor order; keep both orders in mind when changing either.
     */
    override fun invoke() = pickSticker(
        packsRepo, scope, onPick, loading, softWarn, store,
        localRecent, hideRecents, remoteRecents, frequent, sticker,
    )
}
