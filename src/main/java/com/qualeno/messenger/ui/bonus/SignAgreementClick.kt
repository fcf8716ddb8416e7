/*
 * Handles the e-sign action as a no-argument click callback: each call launches a coroutine in the
 * given scope that marks the screen busy, clears any earlier error and asks the repository to sign
 * with the current legal name. On success it shows the server message, records the signature and
 * passes the screen's state holders to reload. On failure it turns the exception into an error
 * string.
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
 * Implementing () -> Unit lets an instance stand in wherever a plain click lambda is expected.
 * Most state holders are kept only to be forwarded to reload.
 */
internal class SignAgreementClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val repo: PerformanceBonusRepository,
    private val legalName: MutableState<String>,
    private val info: MutableState<String?>,
    private val hasSignature: MutableState<Boolean>,
    private val overview: MutableState<PbOverviewDto?>,
    private val loading: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val agreementVersion: MutableState<in String>,
    private val contribution: MutableState<in String>,
    private val secondaryLoading: MutableState<Boolean>,
    private val agreementBody: MutableState<in String>,
    private val agreementTitle: MutableState<String>,
    private val allocations: MutableState<List<PbAllocationDto>>,
    private val allocationsHint: MutableState<String?>,
    private val withdrawals: MutableState<List<PbWithdrawalDto>>,
    private val refunds: MutableState<List<PbRefundDto>>,
    private val eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    private val refundUnitUuid: MutableState<String>,
    private val refundKind: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            error.value = null
            // runCatching sends a thrown exception to onFailure instead of out of the coroutine,
            // so the busy reset below runs after both outcomes.
            runCatching { repo.sign(legalName.value) }
                .onSuccess {
                    // A null server message falls back to a fixed confirmation text.
                    info.value = it.message ?: "Agreement signed."
                    hasSignature.value = true
                    reload(scope, overview, loading, refreshing, error, repo, hasSignature, agreementVersion, contribution, secondaryLoading, agreementBody, agreementTitle, info, allocations, allocationsHint, withdrawals, refunds, eligibleUnits, refundUnitUuid, refundKind)
                }
                .onFailure { error.value = ApiError.message(it) }
            busy.value = false
        }
    }
}
