/*
 * Wraps a reload of the performance bonus screen as a no-argument callable. The constructor
 * captures the coroutine scope, the repository and every state holder the reload works with.
 * invoke hands them unchanged to the top-level reload function, so callers can pass this object
 * wherever a plain () -> Unit is expected.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbWithdrawalDto

import kotlinx.coroutines.CoroutineScope

/**
 * The holders are passed by reference, so anything reload writes into them is seen by every
 * composable reading the same states.
 */
class ReloadAction(
    private val scope: CoroutineScope,
    private val overview: MutableState<PbOverviewDto?>,
    private val loading: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val repo: PerformanceBonusRepository,
    private val hasSignature: MutableState<Boolean>,
    private val agreementVersion: MutableState<String?>,
    private val contribution: MutableState<String>,
    private val secondaryLoading: MutableState<Boolean>,
    private val agreementBody: MutableState<String?>,
    private val agreementTitle: MutableState<String?>,
    private val info: MutableState<String?>,
    private val allocations: MutableState<List<PbAllocationDto>>,
    private val allocationsHint: MutableState<String?>,
    private val withdrawals: MutableState<List<PbWithdrawalDto>>,
    private val refunds: MutableState<List<PbRefundDto>>,
    private val eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    private val refundUnitUuid: MutableState<String?>,
    private val refundKind: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional and must match reload's parameter order; swapping two
        // same-typed states such as error and info, or loading and refreshing, would still compile
        // but mix up screen state.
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
    }
}
