/*
 * Runs a refund quote request as a no-argument callback: each call launches a coroutine in the
 * given scope that sends the chosen unit and kind to the repository, then stores the returned
 * quote or an error message, with busy set for the duration.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PbRefundQuoteDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PerformanceBonusRefundQuoteAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val repo: PerformanceBonusRepository,
    private val refundUnitUuid: MutableState<String>,
    private val refundKind: MutableState<String>,
    private val refundQuote: MutableState<PbRefundQuoteDto?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            // Both values are read when the coroutine runs, so the latest selection is quoted.
            runCatching { repo.refundQuote(refundUnitUuid.value, refundKind.value) }
                .onSuccess { refundQuote.value = it.quote }
                .onFailure { error.value = ApiError.message(it) }
            busy.value = false
        }
    }
}
