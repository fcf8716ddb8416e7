/*
 * Wraps refresh in a no-argument lambda so the same six inputs are passed on each run; nothing
 * starts until the lambda is invoked.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto

import kotlinx.coroutines.CoroutineScope

internal fun RefreshHistoryAction(
    scope: CoroutineScope,
    historyBusy: MutableState<Boolean>,
    calls: CallRepository,
    history: MutableState<List<CallDto>>,
    error: MutableState<String?>,
    actionError: MutableState<String?>
): () -> Unit = {
    refresh(scope, historyBusy, calls, history, error, actionError)
}
