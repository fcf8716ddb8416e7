/*
 * Pays one peer payment by its uuid inside a coroutine launched by PayPeerPaymentHandler, then
 * records any failure and refreshes the wallet history. It shares the history screen's Compose
 * state objects and passes them to WalletHistoryScreenReload, which writes into the same state the
 * screen reads.
 */
package com.qualeno.messenger.ui.payments

import com.qualeno.messenger.data.ChatRepository

import kotlinx.coroutines.CoroutineScope

internal class PayPeerPaymentJob(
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
     * The coroutineScope receiver is ignored. The reload uses the captured scope instead.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // runCatching absorbs any throw from the payment call, so the flag reset and reload still
        // happen. On failure error gets the message, or the throwable's text when the message is
        // null.
        runCatching { chat.payPeerPayment(uuid) }
            .onFailure { error.value = it.message ?: it.toString() }
        // Reset whether or not the payment succeeded, ending the busy state the handler set before
        // launching.
        actionBusy.value = false
        // Built after the flag is cleared and also after a failed payment, so the history is
        // refreshed in either case.
        WalletHistoryScreenReload(
            scope, loading, error, chat, filter, items, wallet,
            pendingIncoming, pendingOutgoing, pendingInCount, pendingOutCount, emptyHint, disclaimer, historyTitle,
        )
    }
}
