/*
 * Confirms a Stripe payment intent through the repository while the busy flag is held. On success
 * it shows the server's message, or a fallback text, and passes every screen state holder to
 * reload. On failure it writes a readable error instead. All state comes in as caller-owned
 * MutableState, so this function only writes values and keeps nothing itself.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbWithdrawalDto
import kotlinx.coroutines.CoroutineScope

/** Confirm a Stripe payment intent returned from the payment sheet, then reload on success. */
internal suspend fun confirmStripePayment(
    busy: MutableState<Boolean>,
    repo: PerformanceBonusRepository,
    pi: String,
    info: MutableState<String?>,
    scope: CoroutineScope,
    overview: MutableState<PbOverviewDto?>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    error: MutableState<String?>,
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
    refundUnitUuid: MutableState<String>,
    refundKind: MutableState<String>,
) {
    busy.value = true
    // runCatching routes any exception from confirmStripe to onFailure, so the function returns
    // normally on either outcome.
    runCatching { repo.confirmStripe(pi) }
        .onSuccess { r ->
            info.value = r.message ?: "Unit activated after Stripe payment."
            // Reload runs only after a successful confirmation. Its argument order differs from
            // this function's parameter order, so keep it in step with reload's signature.
            reload(
                scope, overview, loading, refreshing, error,
                repo, hasSignature, agreementVersion, contribution, secondaryLoading,
                agreementBody, agreementTitle, info,
                allocations, allocationsHint, withdrawals, refunds,
                eligibleUnits, refundUnitUuid, refundKind,
            )
        }
        .onFailure { error.value = ApiError.message(it) }
    // This line is reached after either branch returns, which clears busy on success and on
    // failure.
    busy.value = false
}
