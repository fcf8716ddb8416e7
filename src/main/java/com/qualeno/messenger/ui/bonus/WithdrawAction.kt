/*
 * This zero-argument callback launches a withdraw request in the given scope and, on success,
 * reloads the screen state. It writes only busy, error and info itself; the other state holders
 * are kept just so they can be handed to reload. The busy flag brackets the whole request, and
 * failures become a message in the error state instead of propagating.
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
import kotlin.jvm.internal.Lambda

@Suppress("LocalVariableName")
internal class WithdrawAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val repo: PerformanceBonusRepository,
    private val info: MutableState<String?>,
    private val overview: MutableState<PbOverviewDto?>,
    private val loading: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val hasSignature: MutableState<Boolean>,
    private val agreementVersion: MutableState<String?>,
    private val contribution: MutableState<String?>,
    private val secondaryLoading: MutableState<Boolean>,
    private val agreementBody: MutableState<String?>,
    private val agreementTitle: MutableState<String?>,
    private val allocations: MutableState<List<PbAllocationDto>>,
    private val allocationsHint: MutableState<String?>,
    private val withdrawals: MutableState<List<PbWithdrawalDto>>,
    private val refunds: MutableState<List<PbRefundDto>>,
    private val eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    private val refundUnitUuid: MutableState<String?>,
    private val refundKind: MutableState<String?>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        scope.launch {
            // Clearing error first keeps a message from an earlier attempt from showing next to
            // this result.
            busy.value = true
            error.value = null
            // runCatching traps whatever requestWithdraw throws, so the failure branch reports it
            // through ApiError.message and execution still reaches the busy reset.
            runCatching {
                repo.requestWithdraw()
            }.onSuccess { res ->
                info.value = res.message ?: "Withdraw request submitted."
                // Reached only after a successful request and after info is set; reload gets the
                // scope and every state holder this action was built with.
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
            }.onFailure { e -> error.value = ApiError.message(e) }
            // Runs after either outcome; on success, only once the reload call has returned.
            busy.value = false
        }
    }
}
