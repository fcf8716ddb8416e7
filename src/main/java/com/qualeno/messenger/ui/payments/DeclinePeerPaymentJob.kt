/*
 * Declines one peer payment by its uuid inside a coroutine, then records any failure and refreshes
 * the wallet history. It holds the same Compose state objects as the history screen and hands them
 * all to WalletHistoryScreenReload, so the reload writes into the state the screen reads.
 */
package com.qualeno.messenger.ui.payments

import com.qualeno.messenger.data.ChatRepository

import kotlinx.coroutines.CoroutineScope

internal class DeclinePeerPaymentJob(
    private val chat: ChatRepository,
    private val uuid: String,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val actionBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val filter: androidx.compose.runtime.MutableState<String>,
    private val items: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PeerPaymentDto>>,
    private val wallet: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.WalletDto?>,
    private val pendingIncoming: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PeerPaymentDto>>,
    private val pendingOutgoing: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PeerPaymentDto>>,
    private val pendingInCount: androidx.compose.runtime.MutableState<Int>,
    private val pendingOutCount: androidx.compose.runtime.MutableState<Int>,
    private val emptyHint: androidx.compose.runtime.MutableState<String>,
    private val disclaimer: androidx.compose.runtime.MutableState<String>,
    private val historyTitle: androidx.compose.runtime.MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The coroutineScope receiver is unused. The history reload goes through the captured scope.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // runCatching absorbs any throw from the decline call, so the steps below still run. A
        // failure stores its message in error, or the throwable's own text when the message is
        // null, so error is never set to null here.
        runCatching { chat.declinePeerPayment(uuid) }
            .onFailure { error.value = it.message ?: it.toString() }
        // Cleared on success and on failure alike, so the busy flag is released whatever the
        // decline outcome.
        actionBusy.value = false
        // Runs after the flag is cleared and even when the decline failed, so the history is
        // refreshed whether or not the decline went through.
        WalletHistoryScreenReload(
            scope, loading, error, chat, filter, items, wallet,
            pendingIncoming, pendingOutgoing, pendingInCount, pendingOutCount, emptyHint, disclaimer, historyTitle,
        )
    }
}
