/*
 * Forwards a starred-messages refresh request to refreshStarredMessages without changing any
 * argument, so callers get a capitalised entry point over the same shared states.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto

import kotlinx.coroutines.CoroutineScope

internal fun RefreshStarredMessages(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    repository: FeaturesRepository,
    conversationUuid: String,
    itemsState: MutableState<List<StarredItemDto>>,
    errorState: MutableState<String?>,
    loadRetryPendingState: MutableState<Boolean>,
) {
    // Passes the same state holders, not copies, so any write the callee makes reaches the caller.
    refreshStarredMessages(
        scope,
        loadingState,
        repository,
        conversationUuid,
        itemsState,
        errorState,
        loadRetryPendingState
    )
}
