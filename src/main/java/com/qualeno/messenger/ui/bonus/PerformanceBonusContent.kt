/*
 * Renders the withdraw part of the bonus screen from shared state: three USD stat rows, a hint
 * when the available amount is under one cent, a full-width withdraw button, and the user's
 * withdrawal requests. The button launches repo.create(null) in the given scope and, on success,
 * starts a reload through PbLoadHelpers, which writes back into the MutableState parameters passed
 * here. Many parameters are taken only to pass on to those loaders. Because every shown value is
 * read from MutableState, any write from the loaders recomposes this content.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbWithdrawalDto
import com.qualeno.messenger.ui.theme.GlColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Withdraw balance section: available / pending / paid amounts, the withdraw request
 * button and the list of the user's own withdrawal requests.
 */
@Composable
internal fun PerformanceBonusContent(
    overview: MutableState<PbOverviewDto?>,
    withdrawals: MutableState<List<PbWithdrawalDto>>,
    allocations: MutableState<List<PbAllocationDto>>,
    allocationsHint: MutableState<String?>,
    eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    refundUnitUuid: MutableState<String>,
    refundKind: MutableState<String>,
    refunds: MutableState<List<PbRefundDto>>,
    busy: MutableState<Boolean>,
    agreementVersion: MutableState<String>,
    hasSignature: MutableState<Boolean>,
    agreementTitle: MutableState<String>,
    agreementBody: MutableState<String>,
    contribution: MutableState<String>,
    repo: PerformanceBonusRepository,
    scope: CoroutineScope,
    error: MutableState<String?>,
    info: MutableState<String?>,
    loading: MutableState<Boolean>,
    secondaryLoading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
) {
    val ov = overview.value
    val wb = ov?.withdrawBalance
    // A null overview or missing withdraw balance shows as 0.00 and keeps the button disabled,
    // because 0.0 falls below the 0.01 threshold.
    val available = wb?.availableUsd ?: 0.0
    StatRow("Available", "USD ${"%.2f".format(available)}")
    StatRow("Pending request", "USD ${"%.2f".format(wb?.pendingRequestUsd ?: 0.0)}")
    StatRow("Paid", "USD ${"%.2f".format(wb?.paidUsd ?: 0.0)}")

    // The 0.01 bound also gates the button and its label; for example, 0.004 prints as "0.00"
    // under %.2f and counts as nothing to withdraw.
    if (available < 0.01) {
        Spacer(Modifier.height(6.dp))
        Text(
            "Nothing to withdraw yet — soft-fail empty. Bonus appears after allocations pay out.",
            style = MaterialTheme.typography.bodySmall,
            color = GlColors.OnSurfaceVariant,
        )
    }
    Spacer(Modifier.height(8.dp))
    // Enabling also treats null settings as an open project, since only projectClosed == true
    // disables the button.
    Button(
        onClick = {
            scope.launch {
                busy.value = true
                // Previous messages are cleared to empty strings rather than null before the
                // request starts.
                error.value = ""
                info.value = ""
                // The Result is folded so that a failure becomes the error text, with a fixed
                // fallback when the exception carries no message.
                repo.create(null).fold(
                    onSuccess = {
                        info.value = "Request sent"
                        scope.launch {
                            // The reload runs in its own coroutine, calling loadOverview and then
                            // loadSecondary, so the refreshed balance and the lists arrive after
                            // this handler has finished.
                            PbLoadHelpers.loadOverview(
                                repo,
                                loading,
                                refreshing,
                                overview,
                                error,
                                contribution,
                                agreementTitle,
                                agreementBody,
                                agreementVersion,
                                hasSignature,
                            )
                            PbLoadHelpers.loadSecondary(
                                repo,
                                secondaryLoading,
                                withdrawals,
                                refunds,
                                eligibleUnits,
                                allocations,
                                allocationsHint,
                            )
                        }
                    },
                    onFailure = { e -> error.value = e.message ?: "Withdraw request failed" },
                )
                // This runs after both success and failure, and it does not wait for the reload
                // coroutine started above.
                busy.value = false
            }
        },
        modifier = Modifier.fillMaxWidth(),
        // Only when nothing is pending and the project is not closed
        enabled = !busy.value &&
            available >= 0.01 &&
            (wb?.pendingRequestUsd ?: 0.0) < 0.01 &&
            overview.value?.settings?.projectClosed != true,
        colors = ButtonDefaults.buttonColors(
            containerColor = GlColors.Primary,
            contentColor = GlColors.Surface,
            disabledContainerColor = GlColors.OnSurfaceVariant.copy(alpha = 0.22f),
            disabledContentColor = GlColors.OnSurfaceVariant,
        ),
    ) {
        // The label depends only on the available amount, so while a request is pending the button
        // still reads "Request withdraw to wallet" but stays disabled.
        Text(
            if (available < 0.01) "No bonus to withdraw" else "Request withdraw to wallet",
            fontWeight = FontWeight.SemiBold,
        )
    }

    // The section is hidden when the list is empty, and an entry with a null status shows "—".
    if (withdrawals.value.isNotEmpty()) {
        Spacer(Modifier.height(8.dp))
        Text("My requests", fontWeight = FontWeight.SemiBold)
        withdrawals.value.forEach { w ->
            Text(
                "USD ${"%.2f".format(w.amountUsd)} · ${w.status ?: "—"}",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
