/*
 * Starts paying one peer payment from a uuid without blocking the caller. It marks the screen
 * busy, then launches a PayPeerPaymentJob in the captured scope, forwarding every shared state
 * object so the job can report errors, clear the busy flag and reload the history.
 */
package com.qualeno.messenger.ui.payments

import com.qualeno.messenger.data.ChatRepository

import kotlinx.coroutines.launch

/**
 * Pays the peer payment with the given uuid, then reloads the history.
 */
internal class PayPeerPaymentHandler(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val actionBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val chat: ChatRepository,
    private val error: androidx.compose.runtime.MutableState<String?>,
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
) : (String) -> Unit {
    override fun invoke(uuid: String) {
        // Set before launching so the busy state shows at once; the job clears it when the payment
        // attempt ends. This method does not check the flag itself, so two calls start two jobs.
        actionBusy.value = true
        // launch expects a suspend CoroutineScope.() -> Unit, and a PayPeerPaymentJob fits because
        // a receiver function type and its one-parameter form are interchangeable. invoke returns
        // right away without waiting for the payment.
        scope.launch(
            block = PayPeerPaymentJob(
                chat, uuid, error, actionBusy, scope, loading, filter, items, wallet,
                pendingIncoming, pendingOutgoing, pendingInCount, pendingOutCount, emptyHint, disclaimer, historyTitle,
            ),
        )
    }
}
