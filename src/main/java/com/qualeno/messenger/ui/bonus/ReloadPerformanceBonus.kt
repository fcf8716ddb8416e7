/*
 * Refreshes the performance bonus screen by starting four repository fetches at once in the given
 * scope, then awaiting them in a fixed order and copying each successful result into the Compose
 * state holders. A failed fetch leaves its earlier state as it was. An agreement failure adds a
 * hint to info only when no agreement is shown. The refunds result is returned and may also preset
 * the refund selection.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbRefundsResponse
import com.qualeno.messenger.data.api.PbWithdrawalDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun reloadPerformanceBonus(
    scope: CoroutineScope,
    repo: PerformanceBonusRepository,
    agreementBody: MutableState<String>,
    agreementTitle: MutableState<String>,
    agreementVersion: MutableState<String>,
    agreementHasSig: MutableState<Boolean>,
    pbOverview: MutableState<PbOverviewDto?>,
    info: MutableState<String?>,
    allocations: MutableState<List<PbAllocationDto>>,
    allocationsHint: MutableState<String?>,
    pbWithdrawals: MutableState<List<PbWithdrawalDto>>,
    pbRefunds: MutableState<List<PbRefundDto>>,
    pbEligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    refundUuid: MutableState<String>,
    refundKind: MutableState<String>,
): Result<PbRefundsResponse> {
    // All four start before the first await, so they run concurrently, but a slow agreement fetch
    // delays applying the others.
    val dAgr = scope.async { fetchAgreement(repo) }
    val dAll = scope.async { fetchAllocations(repo) }
    val dWd = scope.async { fetchWithdrawals(repo) }
    val dRf = scope.async { fetchRefunds(repo) }

    val ar = dAgr.await()
    ar.onSuccess {
        agreementBody.value = it.bodyMarkdown.orEmpty()
        agreementTitle.value = it.title ?: "Master Agreement"
        agreementVersion.value = it.version.orEmpty()
        agreementHasSig.value = it.hasValidSignature
    }
    // listOfNotNull drops a null info, so info "X" becomes "X · hint" and null becomes just the
    // hint.
    if (ar.isFailure && agreementBody.value.isBlank() && pbOverview.value?.agreement == null) {
        val hint = "Agreement text soft-fail — Retry if needed."
        info.value = listOfNotNull(info.value, hint).joinToString(" · ")
    }

    dAll.await().onSuccess {
        allocations.value = it.allocations
        allocationsHint.value = it.emptyHint
    }
    dWd.await().onSuccess { pbWithdrawals.value = it.withdrawals }
    // The caller gets the refunds Result, failure included.
    return dRf.await().onSuccess {
        pbRefunds.value = it.refunds
        pbEligibleUnits.value = it.eligibleUnits
        // A selection is preset only when none exists, so a reload keeps a unit the user already
        // chose.
        if (refundUuid.value.isBlank() && it.eligibleUnits.isNotEmpty()) {
            refundUuid.value = it.eligibleUnits.first().uuid
            refundKind.value = if (it.eligibleUnits.first().periodCompleted) "complete" else "early"
        }
    }
}
