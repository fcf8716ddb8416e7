/*
 * Submits a refund request as a no-argument callback and, on success, refreshes the bonus screen.
 * Each call launches a coroutine that sets busy, sends the selected unit and kind to the
 * repository, and then shows the server's message or a default note. It then passes every screen
 * state to reload. A failure only sets the error message. Most constructor parameters exist only
 * so they can be passed on to reload.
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
import kotlinx.coroutines.launch

/**
 * The constructor holds the shared state objects themselves, not their values, so writes made here
 * or in reload reach anything that reads the same states.
 */
class PerformanceBonusRefundSubmitAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val repo: PerformanceBonusRepository,
    private val refundUnitUuid: MutableState<String>,
    private val refundKind: MutableState<String>,
    private val info: MutableState<String?>,
    private val overview: MutableState<PbOverviewDto?>,
    private val loading: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val hasSignature: MutableState<Boolean>,
    private val agreementVersion: MutableState<String?>,
    private val contribution: MutableState<String>,
    private val secondaryLoading: MutableState<Boolean>,
    private val agreementBody: MutableState<String>,
    private val agreementTitle: MutableState<String>,
    private val allocations: MutableState<List<PbAllocationDto>>,
    private val allocationsHint: MutableState<String?>,
    private val withdrawals: MutableState<List<PbWithdrawalDto>>,
    private val refunds: MutableState<List<PbRefundDto>>,
    private val eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            runCatching {
                // The unit and kind are read when the coroutine runs, so the latest selection is
                // what gets submitted.
                repo.requestRefund(refundUnitUuid.value, refundKind.value)
            }.onSuccess { resp ->
                info.value = resp.message ?: "Refund requested."
                reload(
                    scope,
                    overview,
                    loading,
                    refreshing,
                    error,
                    repo,
                    hasSignature,
                    agreementVersion,
                    contribution,
                    secondaryLoading,
                    agreementBody,
                    agreementTitle,
                    info,
                    allocations,
                    allocationsHint,
                    withdrawals,
                    refunds,
                    eligibleUnits,
                    refundUnitUuid,
                    refundKind,
                )
            }.onFailure { error.value = ApiError.message(it) }
            // This runs after either branch, so busy is cleared whether the request succeeded or
            // failed.
            busy.value = false
        }
    }
}
