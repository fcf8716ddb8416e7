/*
 * Starts a wallet top-up from the history screen and writes every outcome into Compose state the
 * screen observes. The suspend invoke asks the repository for a checkout. A returned URL opens in
 * a Custom Tab, while a demo-mode response carrying both a sandbox token and a top-up id is
 * confirmed on the spot. Failures from either repository call end up in errorState through
 * friendlyWalletError. After any outcome the busy flag is cleared and the shared states are handed
 * to WalletHistoryScreenReload, so invoke must run inside a coroutine.
 */
package com.qualeno.messenger.ui.payments

import android.content.Context
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.PeerPaymentDto
import com.qualeno.messenger.data.api.WalletDto

import kotlinx.coroutines.CoroutineScope

class WalletHistoryScreenCheckoutAction(
    private val chat: ChatRepository,
    private val context: Context,
    private val errorState: MutableState<String?>,
    private val walletState: MutableState<WalletDto?>,
    private val statusMessageState: MutableState<String?>,
    private val actionBusyState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val filterState: MutableState<String>,
    private val itemsState: MutableState<List<PeerPaymentDto>>,
    private val pendingIncomingState: MutableState<List<PeerPaymentDto>>,
    private val pendingOutgoingState: MutableState<List<PeerPaymentDto>>,
    private val pendingInCountState: MutableState<Int>,
    private val pendingOutCountState: MutableState<Int>,
    private val emptyHintState: MutableState<String>,
    private val disclaimerState: MutableState<String>,
    private val historyTitleState: MutableState<String>
) {
    suspend operator fun invoke() {
        runCatching {
            // Requests a checkout for a fixed amount of 50.0; an exception here skips straight to
            // the outer onFailure.
            chat.walletTopUpCheckout(50.0)
        }.onSuccess { response ->
            val url = response.checkoutUrl
            // A null or blank URL, for example "  ", takes the fallback branch instead of
            // launching an empty link.
            if (!url.isNullOrBlank()) {
                runCatching {
                    CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
                }.onFailure {
                    errorState.value = "Could not open Stripe Checkout"
                }
            } else {
                val response2 = response
                val topupUuid2 = response2.topup?.uuid
                val token2 = response2.sandboxToken
                // Without a checkout URL, demo mode confirms the sandbox top-up directly
                if (response2.demoMode == true && token2 != null && topupUuid2 != null) {
                    runCatching {
                        chat.walletTopUpConfirm(topupUuid2, token2)
                    }.onSuccess { confirm ->
                        walletState.value = confirm.wallet ?: walletState.value
                        statusMessageState.value = confirm.message ?: "Sandbox top-up confirmed"
                    }.onFailure { e ->
                        errorState.value = friendlyWalletError(e.message)
                    }
                } else {
                    // Reached when demo mode is off, or when the token or the id is missing; the
                    // server's message takes priority over the generic text.
                    errorState.value = response2.message ?: "Checkout unavailable — try again"
                }
            }
        }.onFailure { error ->
            errorState.value = friendlyWalletError(error.message)
        }
        // Runs after both the success and the failure paths, so the busy flag is released even
        // when the checkout fails.
        actionBusyState.value = false
        WalletHistoryScreenReload(
            scope = scope,
            loadingState = loadingState,
            errorState = errorState,
            chat = chat,
            filterState = filterState,
            itemsState = itemsState,
            walletState = walletState,
            pendingIncomingState = pendingIncomingState,
            pendingOutgoingState = pendingOutgoingState,
            pendingInCountState = pendingInCountState,
            pendingOutCountState = pendingOutCountState,
            emptyHintState = emptyHintState,
            disclaimerState = disclaimerState,
            historyTitleState = historyTitleState
        )
    }
}
