/*
 * Gives the performance bonus screens suspend calls to PerformanceBonusApi, each run on
 * Dispatchers.IO, and keeps no state beyond the injected api. The plain methods return the
 * server's DTO and let any exception pass to the caller. create, confirmRefund and
 * syncHostedPayment turn those exceptions into a failed Result instead. subscribe picks one of
 * three pay flows from its arguments and throws HTTP errors as IllegalStateException. The client
 * secret it returns for the payment sheet has the form that syncHostedPayment expects, so it can
 * later confirm that intent and reload the overview.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PbAgreementDto
import com.qualeno.messenger.data.api.PbAllocationsResponse
import com.qualeno.messenger.data.api.PbCheckoutConfirmDto
import com.qualeno.messenger.data.api.PbCheckoutConfirmRequest
import com.qualeno.messenger.data.api.PbCheckoutIntentDto
import com.qualeno.messenger.data.api.PbCheckoutIntentRequest
import com.qualeno.messenger.data.api.PbContributeWalletRequest
import com.qualeno.messenger.data.api.PbContributeWalletResponse
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundQuoteRequest
import com.qualeno.messenger.data.api.PbRefundQuoteResponse
import com.qualeno.messenger.data.api.PbRefundSubmitResponse
import com.qualeno.messenger.data.api.PbRefundsResponse
import com.qualeno.messenger.data.api.PbSignRequest
import com.qualeno.messenger.data.api.PbSignResponse
import com.qualeno.messenger.data.api.PbWithdrawRequest
import com.qualeno.messenger.data.api.PbWithdrawSubmitResponse
import com.qualeno.messenger.data.api.PbWithdrawalsResponse
import com.qualeno.messenger.data.api.PerformanceBonusApi
import kotlinx.coroutines.Dispatchers
import retrofit2.HttpException
import kotlinx.coroutines.withContext

class PerformanceBonusRepository(private val api: PerformanceBonusApi) {
    suspend fun overview(): PbOverviewDto = withContext(Dispatchers.IO) {
        api.overview()
    }

    suspend fun agreement(): PbAgreementDto = withContext(Dispatchers.IO) {
        api.agreement()
    }

    /**
     * The name is trimmed, then sent both as the legal name and inside the typed signature string.
     * For example, "  Ann Lee " becomes "Ann Lee" and "typed:Ann Lee". The two true flags are
     * passed by position.
     */
    suspend fun sign(legalName: String): PbSignResponse = withContext(Dispatchers.IO) {
        api.sign(
            PbSignRequest(
                legalName.trim(),
                true,
                true,
                "typed:${legalName.trim()}",
            ),
        )
    }

    suspend fun allocations(): PbAllocationsResponse = withContext(Dispatchers.IO) {
        api.allocations()
    }

    suspend fun withdrawals(): PbWithdrawalsResponse = withContext(Dispatchers.IO) {
        api.withdrawals()
    }

    /**
     * A null note is sent as is; it is not replaced with an empty string.
     */
    suspend fun requestWithdraw(note: String? = null): PbWithdrawSubmitResponse =
        withContext(Dispatchers.IO) {
            api.requestWithdraw(PbWithdrawRequest(note))
        }

    suspend fun refunds(): PbRefundsResponse = withContext(Dispatchers.IO) {
        api.refunds()
    }

    /**
     * The quote and the real submission below use the same request type, so the same unit and kind
     * send identical bodies to both endpoints.
     */
    suspend fun refundQuote(unitUuid: String, kind: String): PbRefundQuoteResponse =
        withContext(Dispatchers.IO) {
            api.refundQuote(PbRefundQuoteRequest(unitUuid, kind))
        }

    suspend fun requestRefund(unitUuid: String, kind: String): PbRefundSubmitResponse =
        withContext(Dispatchers.IO) {
            api.requestRefund(PbRefundQuoteRequest(unitUuid, kind))
        }

    /**
     * The product label matches the one subscribe sends when it opens an intent.
     */
    suspend fun createStripeIntent(contributionUsd: Double): PbCheckoutIntentDto =
        withContext(Dispatchers.IO) {
            api.createCheckoutIntent(
                PbCheckoutIntentRequest(
                    "performance_bonus_unit",
                    contributionUsd,
                ),
            )
        }

    suspend fun confirmStripe(paymentIntentId: String): PbCheckoutConfirmDto =
        withContext(Dispatchers.IO) {
            api.confirmCheckout(PbCheckoutConfirmRequest(paymentIntentId))
        }

    /**
     * The ok flag is not checked here; subscribe checks it.
     */
    suspend fun contributeWallet(contributionUsd: Double): PbContributeWalletResponse =
        withContext(Dispatchers.IO) {
            api.contributeWallet(PbContributeWalletRequest(contributionUsd))
        }

    /** Withdraw request as a Result, for callers that fold it. */
    suspend fun create(note: String?): Result<PbWithdrawSubmitResponse> = runCatching { requestWithdraw(note) }

    /** Refund submission as a Result, for callers that getOrThrow it. */
    suspend fun confirmRefund(unitUuid: String, kind: String): Result<PbRefundSubmitResponse> =
        runCatching { requestRefund(unitUuid, kind) }

    /**
     * Buys a unit: "wallet" pays from the wallet and answers with the reloaded overview; any other
     * method confirms [paymentIntentId] when given, else opens a Stripe intent for the payment sheet.
     * A refusal is thrown as IllegalStateException with the server's message.
     */
    suspend fun subscribe(contributionUsd: Double, paymentIntentId: String?, method: String): PbSubscribeResult =
        withContext(Dispatchers.IO) {
            // Only HttpException is caught. Other exceptions pass through unchanged, including the
            // IllegalStateException raised by error().
            try {
                // method is compared exactly, so only "wallet" takes this branch. Any other value
                // goes to the Stripe branches.
                if (method == "wallet") {
                    val r = api.contributeWallet(PbContributeWalletRequest(contributionUsd))
                    // The refusal text falls back in order. A null message with hint "low balance"
                    // throws "low balance", and if both are null the fixed text is used.
                    if (!r.ok) error(r.message ?: r.softFailHint ?: "Wallet payment failed")
                    // The overview is fetched after the contribution, so the result reflects the
                    // state after payment.
                    PbSubscribeResult("wallet", r.message, api.overview())
                } else if (paymentIntentId != null) {
                    // This branch is taken whenever an intent id is given, whatever the method
                    // string says.
                    val c = api.confirmCheckout(PbCheckoutConfirmRequest(paymentIntentId))
                    PbSubscribeResult("stripe", c.message, api.overview())
                } else {
                    val i = api.createCheckoutIntent(PbCheckoutIntentRequest("performance_bonus_unit", contributionUsd))
                    // There is no overview yet. The client secret and publishable key are what the
                    // payment sheet needs.
                    PbSubscribeResult("stripe_payment_sheet", i.message, null, i.clientSecret, i.publishableKey)
                }
            } catch (e: HttpException) {
                // The text comes from ApiError.message, and the HTTP exception is kept as the
                // cause.
                throw IllegalStateException(ApiError.message(e), e)
            }
        }

    /** Confirms the hosted payment of [clientSecret]'s intent, then answers the reloaded overview. */
    suspend fun syncHostedPayment(clientSecret: String): Result<PbOverviewDto> = runCatching {
        // The intent id is the part of the secret before "_secret_", so "pi_1_secret_x" gives
        // "pi_1". A secret without that marker is sent whole.
        confirmStripe(clientSecret.substringBefore("_secret_"))
        // This runs only if the confirm succeeded. A failure in either call becomes the Result's
        // failure.
        overview()
    }
}

/** What [PerformanceBonusRepository.subscribe] answers: the pay flow to follow and its data. */
data class PbSubscribeResult(
    val payFlow: String,
    val message: String? = null,
    val overview: PbOverviewDto? = null,
    val clientSecret: String? = null,
    val publishableKey: String? = null,
)
