/*
 * A no-argument callback that reloads one receipt by passing its scope, loading and error states,
 * repository, payment uuid and payment state to walletReceiptReload.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.PeerPaymentDto

import kotlinx.coroutines.CoroutineScope

internal class ReceiptReloadAction(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val chat: ChatRepository,
    private val paymentUuid: String,
    private val paymentState: MutableState<PeerPaymentDto?>,
) : () -> Unit {
    /**
     * Each call forwards the same captured values; the action keeps no state of its own.
     */
    override fun invoke() {
        walletReceiptReload(
            scope = scope,
            loadingState = loadingState,
            errorState = errorState,
            chat = chat,
            paymentUuid = paymentUuid,
            paymentState = paymentState,
        )
    }
}
