package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/**
 * Holds the state holders themselves rather than their values, so a retry works from whatever the
 * last failure recorded when the action is invoked. hasPacks is a plain Boolean, fixed when this
 * object is built.
 */
private class RetryLastFailAction(
    private val lastFailKind: MutableState<String?>,
    private val lastFailUuid: MutableState<String?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busyUuid: MutableState<String?>,
    private val busyAction: MutableState<String?>,
    private val flash: MutableState<String?>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val packsRepo: com.qualeno.messenger.data.StickerPackRepository,
    private val hasPacks: Boolean,
    private val refreshSeq: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val manageStore: com.qualeno.messenger.data.StickerPackManageStore,
    private val installed: MutableState<List<com.qualeno.messenger.data.api.StickerPackDto>>,
    private val discover: MutableState<List<com.qualeno.messenger.data.api.StickerPackDto>>,
    private val removeTarget: MutableState<com.qualeno.messenger.data.api.StickerPackDto?>,
    private val lastFailWantFavorite: MutableState<Boolean>,
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke() {
        // Named arguments keep the mapping explicit: lastFailKind goes in as kind and lastFailUuid
        // as failUuid.
        retryLastFail(
            kind = lastFailKind,
            failUuid = lastFailUuid,
            scope = scope,
            busyUuid = busyUuid,
            busyAction = busyAction,
            flash = flash,
            error = error,
            softWarn = softWarn,
            packsRepo = packsRepo,
            hasPacks = hasPacks,
            refreshSeq = refreshSeq,
            loading = loading,
            query = query,
            manageStore = manageStore,
            installed = installed,
            discover = discover,
            removeTarget = removeTarget,
            lastFailWantFavorite = lastFailWantFavorite,
        )
    }
}
