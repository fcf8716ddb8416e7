/*
 * Loads and refreshes the bonus screen's state and runs its wallet and Stripe purchases, writing
 * results into MutableState holders that the screen passes in. A full reload runs in one
 * coroutine. loadOverview fetches the overview and then the agreement, whose values override what
 * the overview set. loadSecondary then fetches withdrawals, refunds and allocations in turn, and
 * reload finally fixes the refund selection. Failed overview or purchase calls set error, while
 * failed agreement or list fetches leave earlier values alone. Both payment paths check the
 * minimum before launching, and only a successful wallet payment reloads the whole screen.
 */
package com.qualeno.messenger.ui.bonus

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbRefundQuoteDto
import com.qualeno.messenger.data.api.PbRefundQuoteResponse
import com.qualeno.messenger.data.api.PbWithdrawalDto
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The bonus screen's loads: the overview with the agreement, and the secondary lists. */
internal object PbLoadHelpers {
    /** Loads the overview (loading while none is shown), then the agreement text; clears both flags. */
    suspend fun loadOverview(
        repo: PerformanceBonusRepository,
        loading: MutableState<Boolean>,
        refreshing: MutableState<Boolean>,
        overview: MutableState<PbOverviewDto?>,
        error: MutableState<String?>,
        contribution: MutableState<in String>,
        agreementTitle: MutableState<in String>,
        agreementBody: MutableState<in String>,
        agreementVersion: MutableState<in String>,
        hasSignature: MutableState<Boolean>,
    ) {
        // The full-screen loader shows only on the first load. When an overview is already shown,
        // a reload keeps it visible and relies on the refreshing flag, which this function only
        // clears.
        if (overview.value == null) loading.value = true
        runCatching { repo.overview() }
            .onSuccess { ov ->
                applyOverview(ov, overview, hasSignature, agreementVersion)
                // The amount starts at the minimum contribution until the user types one.
                if (contribution.value?.toString().isNullOrBlank()) {
                    // If settings or minContributionUsd is missing, 150.0 is used. "%.0f" rounds
                    // to whole units, so 150.0 becomes "150" and 249.4 becomes "249", formatted in
                    // the default locale. Any non-blank amount already typed is kept, including
                    // one left from a previous load.
                    contribution.value = "%.0f".format(ov.settings?.minContributionUsd ?: 150.0)
                }
            }
            .onFailure { error.value = ApiError.message(it) }
        // This runs whether or not the overview succeeded. Its signature flag and version
        // overwrite the ones applyOverview just set, and a missing version becomes an empty
        // string. If this fetch fails, the overview's values remain.
        fetchAgreement(repo).onSuccess {
            agreementTitle.value = it.title ?: "Master Agreement"
            agreementBody.value = it.bodyMarkdown.orEmpty()
            agreementVersion.value = it.version.orEmpty()
            hasSignature.value = it.hasValidSignature
        }
        // Both flags are cleared once both steps have run, whether each succeeded or failed.
        loading.value = false
        refreshing.value = false
    }

    /** Loads withdrawals, refunds with the refundable units, and allocations; a failed load keeps its list. */
    suspend fun loadSecondary(
        repo: PerformanceBonusRepository,
        secondaryLoading: MutableState<Boolean>,
        withdrawals: MutableState<List<PbWithdrawalDto>>,
        refunds: MutableState<List<PbRefundDto>>,
        eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
        allocations: MutableState<List<PbAllocationDto>>,
        allocationsHint: MutableState<String?>,
    ) {
        // One flag covers all three fetches, which run one after another. A failed fetch sets no
        // error and leaves its list as it was.
        secondaryLoading.value = true
        fetchWithdrawals(repo).onSuccess { withdrawals.value = it.withdrawals }
        fetchRefunds(repo).onSuccess {
            refunds.value = it.refunds
            eligibleUnits.value = it.eligibleUnits
        }
        fetchAllocations(repo).onSuccess {
            allocations.value = it.allocations
            allocationsHint.value = it.emptyHint
        }
        secondaryLoading.value = false
    }

    /**
     * Both loadOverview and launchBonusRefresh use this. A missing agreement counts as unsigned,
     * and a missing version leaves the shown version unchanged instead of blanking it.
     */
    internal fun applyOverview(
        ov: PbOverviewDto,
        overview: MutableState<PbOverviewDto?>,
        hasSignature: MutableState<Boolean>,
        agreementVersion: MutableState<in String>,
    ) {
        overview.value = ov
        hasSignature.value = ov.agreement?.hasValidSignature == true
        ov.agreement?.version?.let { agreementVersion.value = it }
    }
}

/** Reloads the whole bonus screen: overview and agreement, then the lists; preselects a refundable unit. */
internal fun reload(
    scope: CoroutineScope,
    overview: MutableState<PbOverviewDto?>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    error: MutableState<String?>,
    repo: PerformanceBonusRepository,
    hasSignature: MutableState<Boolean>,
    agreementVersion: MutableState<in String>,
    contribution: MutableState<in String>,
    secondaryLoading: MutableState<Boolean>,
    agreementBody: MutableState<in String>,
    agreementTitle: MutableState<in String>,
    info: MutableState<in String>,
    allocations: MutableState<List<PbAllocationDto>>,
    allocationsHint: MutableState<String?>,
    withdrawals: MutableState<List<PbWithdrawalDto>>,
    refunds: MutableState<List<PbRefundDto>>,
    eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    refundUnitUuid: MutableState<in String>,
    refundKind: MutableState<in String>,
) {
    // A single coroutine keeps the order: the overview and the agreement finish before the lists
    // load, and the selection check below reads the freshly loaded units.
    scope.launch {
        PbLoadHelpers.loadOverview(repo, loading, refreshing, overview, error, contribution, agreementTitle, agreementBody, agreementVersion, hasSignature)
        PbLoadHelpers.loadSecondary(repo, secondaryLoading, withdrawals, refunds, eligibleUnits, allocations, allocationsHint)
        val units = eligibleUnits.value
        // The overview's soft-fail hint fills info only when info is null, so a message already
        // set is not overwritten, such as the confirmation payWithWallet writes just before
        // reloading.
        if (overview.value?.softFailHint != null && info.value == null) info.value = overview.value?.softFailHint!!
        // A unit that is no longer refundable is replaced by the first one that is.
        if (units.none { it.uuid == refundUnitUuid.value?.toString() } && units.isNotEmpty()) {
            refundUnitUuid.value = units.first().uuid
            refundKind.value = if (units.first().periodCompleted) "complete" else "early"
        }
    }
}

/** Signs the agreement with the typed legal name, then reloads the screen ([SignAgreementClick]). */
internal fun signAgreement(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    repo: PerformanceBonusRepository,
    legalName: MutableState<String>,
    info: MutableState<String?>,
    hasSignature: MutableState<Boolean>,
    overview: MutableState<PbOverviewDto?>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    agreementVersion: MutableState<in String>,
    contribution: MutableState<in String>,
    secondaryLoading: MutableState<Boolean>,
    agreementBody: MutableState<in String>,
    agreementTitle: MutableState<String>,
    allocations: MutableState<List<PbAllocationDto>>,
    allocationsHint: MutableState<String?>,
    withdrawals: MutableState<List<PbWithdrawalDto>>,
    refunds: MutableState<List<PbRefundDto>>,
    eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    refundUnitUuid: MutableState<String>,
    refundKind: MutableState<String>,
) {
    // SignAgreementClick is built from the same state holders and invoked right away, so each call
    // runs it once with the current holders.
    SignAgreementClick(scope, busy, error, repo, legalName, info, hasSignature, overview, loading, refreshing, agreementVersion, contribution, secondaryLoading, agreementBody, agreementTitle, allocations, allocationsHint, withdrawals, refunds, eligibleUnits, refundUnitUuid, refundKind).invoke()
}

/**
 * Runs [block] with [busy] set. The returned job completes with the block's failure instead of
 * failing the screen's scope, so callers read the failure in invokeOnCompletion.
 */
internal fun CoroutineScope.launchWithLoader(busy: MutableState<Boolean>, block: suspend CoroutineScope.() -> Unit): Job {
    // done is a standalone Job, not a child of the launched coroutine or of the scope, so
    // completing it exceptionally cancels neither of them.
    val done = Job()
    launch {
        busy.value = true
        val r = runCatching { block() }
        // busy is reset before done completes, so invokeOnCompletion handlers already see busy as
        // false.
        busy.value = false
        r.fold(onSuccess = { done.complete() }, onFailure = { done.completeExceptionally(it) })
    }
    return done
}

/** Reloads the overview alone (totals, units, signature). */
internal fun CoroutineScope.launchBonusRefresh(
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    error: MutableState<String?>,
    hasSignature: MutableState<Boolean>,
    repo: PerformanceBonusRepository,
    agreementVersion: MutableState<String>,
    overview: MutableState<PbOverviewDto?>,
): Job = launch {
    // This is the same overview step as loadOverview, without the agreement fetch or the
    // contribution default, so the typed amount and the agreement text stay as they are.
    if (overview.value == null) loading.value = true
    runCatching { repo.overview() }
        .onSuccess { PbLoadHelpers.applyOverview(it, overview, hasSignature, agreementVersion) }
        .onFailure { error.value = ApiError.message(it) }
    // Both flags are cleared on success and on failure.
    loading.value = false
    refreshing.value = false
}

/** Builds the loader of the agreement text and the lists; invoking it launches the loads. */
internal fun CoroutineScope.launchBonusSecondaryLoads(
    secondaryLoading: MutableState<Boolean>,
    repo: PerformanceBonusRepository,
    agreementBody: MutableState<String>,
    agreementTitle: MutableState<String>,
    allocations: MutableState<List<PbAllocationDto>>,
    allocationsHint: MutableState<String?>,
    withdrawals: MutableState<List<PbWithdrawalDto>>,
    refunds: MutableState<List<PbRefundDto>>,
    eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
): () -> Unit = {
    launch {
        // Nothing runs until the returned lambda is called, and each call launches a new
        // coroutine. Unlike loadOverview, this agreement fetch sets only the body and the title,
        // leaving the signature and the version to the overview; the lists load after it.
        fetchAgreement(repo).onSuccess {
            agreementBody.value = it.bodyMarkdown.orEmpty()
            agreementTitle.value = it.title ?: "Master Agreement"
        }
        PbLoadHelpers.loadSecondary(repo, secondaryLoading, withdrawals, refunds, eligibleUnits, allocations, allocationsHint)
    }
}

/** The quote of a quote response; a response without one fails. */
internal fun PbRefundQuoteResponse.getOrThrow(): PbRefundQuoteDto = quote ?: error("No refund quote")

/** Agreement text with light markdown removed line by line. */
internal fun stripMarkdownLite(raw: String): String =
    raw.lines().joinToString("\n") { stripMarkdownLiteLine(it).toString() }

/** The payment sheet's look for a bonus unit. */
internal object BonusPaymentSheetConfig {
    /**
     * merchantDisplayName is the name the Stripe payment sheet shows to the payer.
     */
    fun configuration(): PaymentSheet.Configuration = PaymentSheet.Configuration(merchantDisplayName = "Performance Bonus")
}

/** Buys a unit from the wallet: checks the minimum, then pays and reloads. */
internal fun payWithWallet(
    amountUsd: Double,
    minUsd: Double,
    scope: CoroutineScope,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    repo: PerformanceBonusRepository,
    payMethod: MutableState<String?>,
    info: MutableState<String?>,
    overview: MutableState<PbOverviewDto?>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    hasSignature: MutableState<Boolean>,
    agreementVersion: MutableState<String>,
    contribution: MutableState<String>,
    secondaryLoading: MutableState<Boolean>,
    agreementBody: MutableState<String>,
    agreementTitle: MutableState<String>,
    allocations: MutableState<List<PbAllocationDto>>,
    allocationsHint: MutableState<String?>,
    withdrawals: MutableState<List<PbWithdrawalDto>>,
    refunds: MutableState<List<PbRefundDto>>,
    eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    refundUnitUuid: MutableState<String?>,
    refundKind: MutableState<String>,
) {
    // The check happens before any coroutine starts, so busy never turns on. Example: an amount of
    // 120.0 with a minimum of 150.0 sets "Minimum contribution is USD 150.00."
    if (amountUsd < minUsd) {
        error.value = "Minimum contribution is USD ${"%.2f".format(minUsd)}."
        return
    }
    scope.launch {
        busy.value = true
        error.value = null
        runCatching { repo.contributeWallet(amountUsd) }
            .onSuccess { r ->
                if (r.ok) {
                    info.value = r.message ?: "Bonus unit activated."
                    // reload launches its own coroutine in the same scope and is not awaited, so
                    // busy clears below while the reload may still be running.
                    reload(scope, overview, loading, refreshing, error, repo, hasSignature, agreementVersion, contribution, secondaryLoading, agreementBody, agreementTitle, info, allocations, allocationsHint, withdrawals, refunds, eligibleUnits, refundUnitUuid, refundKind)
                } else {
                    // The server's message wins, then its soft-fail hint, then a fixed text.
                    error.value = r.message ?: r.softFailHint ?: "Wallet payment failed"
                    // The server asks for a card top-up: the Stripe method is chosen for the next tap.
                    if (r.needsStripeTopup) payMethod.value = "stripe"
                }
            }
            .onFailure { error.value = ApiError.message(it) }
        // This runs after success or failure, so busy is reset on both outcomes.
        busy.value = false
    }
}

/** Buys a unit with Stripe: opens an intent and presents the payment sheet; the sheet's result confirms it. */
internal fun payWithStripe(
    amountUsd: Double,
    minUsd: Double,
    scope: CoroutineScope,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    info: MutableState<String?>,
    repo: PerformanceBonusRepository,
    overview: MutableState<PbOverviewDto?>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    hasSignature: MutableState<Boolean>,
    agreementVersion: MutableState<String>,
    contribution: MutableState<String>,
    secondaryLoading: MutableState<Boolean>,
    agreementBody: MutableState<String>,
    agreementTitle: MutableState<String>,
    allocations: MutableState<List<PbAllocationDto>>,
    allocationsHint: MutableState<String?>,
    withdrawals: MutableState<List<PbWithdrawalDto>>,
    refunds: MutableState<List<PbRefundDto>>,
    eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    refundUnitUuid: MutableState<String?>,
    refundKind: MutableState<String>,
    pendingPiId: MutableState<String?>,
    context: Context,
    paymentSheet: PaymentSheet,
) {
    if (amountUsd < minUsd) {
        error.value = "Minimum contribution is USD ${"%.2f".format(minUsd)}."
        return
    }
    scope.launch {
        busy.value = true
        error.value = null
        runCatching { repo.createStripeIntent(amountUsd) }
            .onSuccess { intent ->
                val secret = intent.clientSecret
                val key = intent.publishableKey
                // Both the client secret and the publishable key are needed. If either is null or
                // blank, no sheet opens, and the server's message or a fixed text is shown
                // instead.
                if (secret.isNullOrBlank() || key.isNullOrBlank()) {
                    error.value = intent.message ?: "Stripe mobile not configured on server"
                } else {
                    // The intent id is stored before the sheet opens, so it is already set when
                    // the sheet reports its result.
                    pendingPiId.value = intent.paymentIntentId
                    // The Stripe SDK must be configured with a publishable key before a sheet is
                    // presented; here the key comes from the server with each intent.
                    PaymentConfiguration.init(context, key)
                    info.value = intent.message ?: "Complete payment in the secure sheet…"
                    paymentSheet.presentWithPaymentIntent(secret, BonusPaymentSheetConfig.configuration())
                }
            }
            .onFailure { error.value = ApiError.message(it) }
        // presentWithPaymentIntent returns without waiting for the payer, so busy clears while the
        // sheet may still be open. The outcome arrives through the PaymentSheet's result callback.
        busy.value = false
    }
}
