/*
 * Wraps the removal of one sticker pack as a zero-argument callback. It captures every piece of
 * screen state and each store the removal needs, and forwards all of them to removePack when
 * invoked.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/**
 * The MutableState fields are shared references, so anything removePack writes through them
 * reaches the screen that created them. hasPacks and pack are plain values fixed at construction.
 */
internal class ConfirmRemovePackAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busyUuid: MutableState<String?>,
    private val busyAction: MutableState<String?>,
    private val flash: MutableState<String?>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val packsRepo: com.qualeno.messenger.data.StickerPackRepository,
    private val removeTarget: MutableState<com.qualeno.messenger.data.api.StickerPackDto?>,
    private val lastFailUuid: MutableState<String?>,
    private val hasPacks: Boolean,
    private val refreshSeq: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val manageStore: com.qualeno.messenger.data.StickerPackManageStore,
    private val installed: MutableState<List<com.qualeno.messenger.data.api.StickerPackDto>>,
    private val discover: MutableState<List<com.qualeno.messenger.data.api.StickerPackDto>>,
    private val pack: com.qualeno.messenger.data.api.StickerPackDto,
) : kotlin.Function0<kotlin.Unit> {
    /**
     * removePack takes these arguments positionally in constructor order. Several share the type
     * MutableState<String?>, so swapping two of them would still compile but would pass state into
     * the wrong slot.
     */
    override fun invoke() {
        removePack(
            scope, busyUuid, busyAction, flash, error, softWarn, lastFailKind, packsRepo,
            removeTarget, lastFailUuid, hasPacks, refreshSeq, loading, query, manageStore,
            installed, discover, pack,
        )
    }
}
