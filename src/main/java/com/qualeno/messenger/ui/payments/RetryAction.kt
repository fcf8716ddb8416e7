/*
 * A no-argument retry callback that forwards its coroutine scope, loading and error states,
 * repository, payment uuid and payment state to walletReceiptReload.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.PeerPaymentDto

import kotlinx.coroutines.CoroutineScope

internal class RetryAction(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val chat: ChatRepository,
    private val paymentUuid: String,
    private val paymentState: MutableState<PeerPaymentDto?>,
) : () -> Unit {
    /**
     * It forwards exactly the same values as ReceiptReloadAction does, so a retry and a refresh
     * start the same reload.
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
