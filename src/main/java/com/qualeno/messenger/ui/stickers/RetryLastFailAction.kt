/*
 * Bundles every state, the coroutine scope, the repository and the manage store that retryLastFail
 * takes, so a retry button can use one no-argument object as its onClick. Each invocation forwards
 * all eighteen values by name and computes nothing itself. The MutableState fields are the same
 * objects the caller holds, so any writes retryLastFail makes to them are visible to the rest of
 * the screen.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackManageStore
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.api.StickerPackDto
import kotlinx.coroutines.CoroutineScope

internal class RetryLastFailAction(
    private val lastFailKind: MutableState<String?>,
    private val lastFailUuid: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busyUuid: MutableState<String?>,
    private val busyAction: MutableState<String?>,
    private val flash: MutableState<String?>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val packsRepo: StickerPackRepository,
    private val hasPacks: Boolean,
    private val refreshSeq: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val manageStore: StickerPackManageStore,
    private val installed: MutableState<List<StickerPackDto>>,
    private val discover: MutableState<List<StickerPackDto>>,
    private val removeTarget: MutableState<StickerPackDto?>,
    private val lastFailWantFavorite: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Reads no state here; which retry runs, if any, is decided inside retryLastFail.
     */
    override fun invoke() {
        retryLastFail(
            lastFailKind = lastFailKind,
            lastFailUuid = lastFailUuid,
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
