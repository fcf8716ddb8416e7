/*
 * Click handler that routes a contribution payment by the selected method. Only "wallet" goes to
 * payWithWallet; any other value, including null, goes to payWithStripe. The handler forwards the
 * amount, the minimum and the screen's state holders without changing them. Only the Stripe path
 * also receives pendingPiId, the Android Context and the PaymentSheet.
 */
package com.qualeno.messenger.ui.bonus

import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbWithdrawalDto
import com.stripe.android.paymentsheet.PaymentSheet

import kotlinx.coroutines.CoroutineScope

/**
 * amountUsd and minUsd are fixed when the handler is constructed, while the MutableState holders
 * are read at the moment of the click.
 */
internal class PayClick(
  private val payMethod: MutableState<String?>,
  private val amountUsd: Double,
  private val minUsd: Double,
  private val scope: CoroutineScope,
  private val error: MutableState<String?>,
  private val busy: MutableState<Boolean>,
  private val repo: PerformanceBonusRepository,
  private val info: MutableState<String?>,
  private val overview: MutableState<PbOverviewDto?>,
  private val loading: MutableState<Boolean>,
  private val refreshing: MutableState<Boolean>,
  private val hasSignature: MutableState<Boolean>,
  private val agreementVersion: MutableState<String>,
  private val contribution: MutableState<String>,
  private val secondaryLoading: MutableState<Boolean>,
  private val agreementBody: MutableState<String>,
  private val agreementTitle: MutableState<String>,
  private val allocations: MutableState<List<PbAllocationDto>>,
  private val allocationsHint: MutableState<String?>,
  private val withdrawals: MutableState<List<PbWithdrawalDto>>,
  private val refunds: MutableState<List<PbRefundDto>>,
  private val eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
  private val refundUnitUuid: MutableState<String?>,
  private val refundKind: MutableState<String>,
  private val pendingPiId: MutableState<String?>,
  private val context: Context,
  private val paymentSheet: PaymentSheet
) : () -> Unit {
  override operator fun invoke() {
    // This is an exact string match, so payMethod "stripe" and a null payMethod both take the else
    // branch.
    if (payMethod.value == "wallet") {
        payWithWallet(amountUsd, minUsd, scope, error, busy, repo, payMethod, info, overview, loading, refreshing, hasSignature, agreementVersion, contribution, secondaryLoading, agreementBody, agreementTitle, allocations, allocationsHint, withdrawals, refunds, eligibleUnits, refundUnitUuid, refundKind)
    } else {
        // The argument order differs from the wallet call: info comes before repo here, and
        // payMethod is not passed. Check positions when editing either call.
        payWithStripe(amountUsd, minUsd, scope, error, busy, info, repo, overview, loading, refreshing, hasSignature, agreementVersion, contribution, secondaryLoading, agreementBody, agreementTitle, allocations, allocationsHint, withdrawals, refunds, eligibleUnits, refundUnitUuid, refundKind, pendingPiId, context, paymentSheet)
    }
  }
}
