/*
 * Starts a Stripe top-up when invoked: it marks the screen busy, clears the old error and asks the
 * repository for a top-up in a coroutine. In dev mode, with both a checkout URL and a funding
 * request uuid returned, it approves the funding through StripeCheckoutReturn and sets a status
 * message. Otherwise it opens the checkout URL with an ACTION_VIEW intent. The busy flag is then
 * cleared and the history reloaded, whatever the outcome.
 */
package com.qualeno.messenger.ui.payments

import android.content.Intent
import android.net.Uri

import com.qualeno.messenger.data.ChatRepository

import kotlinx.coroutines.launch

/**
 * Start Stripe top-up. In dev mode, approve the funding request from the checkout URL.
 */
internal class StartStripeTopUp(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val actionBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val chat: ChatRepository,
    private val context: android.content.Context,
    private val wallet: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.WalletDto?>,
    private val statusMessage: androidx.compose.runtime.MutableState<String?>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val filter: androidx.compose.runtime.MutableState<String>,
    private val items: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PeerPaymentDto>>,
    private val pendingIncoming: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PeerPaymentDto>>,
    private val pendingOutgoing: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.PeerPaymentDto>>,
    private val pendingInCount: androidx.compose.runtime.MutableState<Int>,
    private val pendingOutCount: androidx.compose.runtime.MutableState<Int>,
    private val emptyHint: androidx.compose.runtime.MutableState<String>,
    private val disclaimer: androidx.compose.runtime.MutableState<String>,
    private val historyTitle: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        actionBusy.value = true
        // Cleared up front so an error from an earlier action does not stay on screen during this
        // attempt.
        error.value = null
        scope.launch {
            runCatching {
                val r = chat.startStripeTopUp()
                // The == true test is false when wallet is null or dev_mode is null. For example,
                // with no wallet loaded the browser path is taken. The blank checks also let both
                // fields be passed below as non-null.
                if (wallet.value?.dev_mode == true &&
                    !r.stripe_checkout_url.isNullOrBlank() &&
                    !r.funding_request_uuid.isNullOrBlank()
                ) {
                    StripeCheckoutReturn.approveFundingFromCheckoutUrl(
                        chat = chat,
                        context = context,
                        checkoutUrl = r.stripe_checkout_url,
                        fundingRequestUuid = r.funding_request_uuid,
                    )
                    // Set only on the dev-mode path and only when the approval call returns
                    // without throwing.
                    statusMessage.value = "Top up added to your wallet."
                } else {
                    // A null URL opens nothing and leaves no error. A failure of startActivity is
                    // caught by the runCatching above.
                    r.stripe_checkout_url?.let { url ->
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
            }.onFailure { e -> error.value = e.message }
            // Reached after both success and failure because runCatching absorbs the throw.
            actionBusy.value = false
            // The reload also runs when the top-up failed, after the busy flag has been cleared.
            reloadHistory(
                scope, loading, error, chat, filter, items, wallet,
                pendingIncoming, pendingOutgoing, pendingInCount, pendingOutCount, emptyHint, disclaimer, historyTitle,
            )
        }
    }
}
