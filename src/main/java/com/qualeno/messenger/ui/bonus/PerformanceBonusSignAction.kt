/*
 * Checks the typed legal name, then submits it through the repository inside a coroutine and, on
 * success, marks the agreement signed and calls reload with the screen state it holds. Every field
 * is caller-owned MutableState, so the busy, error and info values written here are the ones the
 * screen displays. Most constructor parameters are only forwarded to reload.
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

/** Signs the agreement with the entered legal name and reloads the screen on success. */
class PerformanceBonusSignAction(
    private val scope: CoroutineScope,
    private val legalName: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val repo: PerformanceBonusRepository,
    private val hasSignature: MutableState<Boolean>,
    private val info: MutableState<String>,
    private val overview: MutableState<PbOverviewDto?>,
    private val loading: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val agreementVersion: MutableState<String>,
    private val contribution: MutableState<String>,
    private val secondaryLoading: MutableState<Boolean>,
    private val agreementBody: MutableState<String?>,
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
        val legal = legalName.value.trim()
        // A name shorter than two characters after trimming, such as " A ", sets the error and
        // returns before any coroutine starts, so the repository is never called.
        if (legal.length < 2) {
            error.value = "Enter your legal name above, then E-sign."
            return
        }
        scope.launch {
            busy.value = true
            // Clears any earlier error so an old message is not shown next to the new result.
            error.value = null
            // The field is read and trimmed again here instead of reusing legal. A thrown error
            // goes to the failure branch, which shows the message ApiError builds from it.
            runCatching { repo.sign(legalName.value.trim()) }
                .onSuccess {
                    hasSignature.value = true
                    // Uses a fixed text when the response has no message.
                    info.value = it.message ?: "Agreement signed"
                    // Runs only after a successful sign and receives the same scope and shared
                    // state objects.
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
                .onFailure { error.value = ApiError.message(it) }
            // Runs after either branch, so busy is cleared on success and on failure.
            busy.value = false
        }
    }
}
