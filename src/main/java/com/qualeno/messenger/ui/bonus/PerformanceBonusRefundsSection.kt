/*
 * Draws the refund part of the performance bonus screen. It shows a notice, one chip per
 * refundable unit, a choice between early exit and completing the program, a quote request and,
 * when the quote allows it, a confirm step. The history of past refunds follows. The class keeps
 * no state of its own: selection, quote and results all live in the screen's MutableStates. The
 * steps must run in order (pick unit and kind, get a quote, confirm), and changing either chip
 * clears the quote. A confirmed refund clears the quote and selection and launches the overview
 * and secondary reloads.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbRefundQuoteDto
import com.qualeno.messenger.data.api.PbWithdrawalDto
import com.qualeno.messenger.ui.theme.GlColors

import kotlinx.coroutines.CoroutineScope

/**
 * Reads and writes state owned by the caller; every MutableState passed in is shared with the rest
 * of the bonus screen.
 */
internal class PerformanceBonusRefundsSection(
    private val eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
    private val refundUnitUuid: MutableState<String>,
    private val refundKind: MutableState<String>,
    private val refundQuote: MutableState<PbRefundQuoteDto?>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repo: PerformanceBonusRepository,
    private val error: MutableState<String?>,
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
    private val refunds: MutableState<List<PbRefundDto>>
) {

    /**
     * Runs on each composition of the screen's column, which builds a new instance every time, so
     * everything drawn here is read fresh from the shared states.
     */
    @Composable
    fun invoke() {
        // This notice is shown whether or not any unit is refundable.
        Text(
            "Early exit may apply 50% penalty. Not the same as bonus withdraw.",
            style = MaterialTheme.typography.bodySmall,
            color = GlColors.OnSurfaceVariant,
        )
        // With an empty list only the message is drawn, so there are no chips and no quote or
        // confirm buttons; the refund history below still shows.
        val units = eligibleUnits.value
        if (units.isEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text(
                "No refundable units — soft-fail empty until you buy a unit.",
                style = MaterialTheme.typography.bodySmall,
                color = GlColors.OnSurfaceVariant,
            )
        } else {
            Spacer(Modifier.height(8.dp))
            // One chip per eligible unit, marked selected when its uuid equals refundUnitUuid. The
            // label uses only the first 8 characters of the uuid (a shorter uuid is shown whole),
            // e.g. "Unit abcd1234 · M2 · kind".
            units.forEach { u ->
                val label: @Composable () -> Unit = {
                    val short = u.uuid.take(8)
                    Text(
                        "Unit $short · M${u.milestone} · ${u.kind}",
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Picking a unit also drops any quote, so a quote fetched for another unit can
                // never stay on screen with this one selected.
                FilterChip(
                    selected = refundUnitUuid.value == u.uuid,
                    onClick = { refundUnitUuid.value = u.uuid; refundQuote.value = null },
                    label = label,
                )
            }
            // refundKind takes only the two strings "early" and "complete"; the screen starts it
            // at "early", so one kind chip is always selected.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = refundKind.value == "early",
                    onClick = { refundKind.value = "early"; refundQuote.value = null },
                    label = { Text("Early exit", style = MaterialTheme.typography.labelSmall) },
                )
                FilterChip(
                    selected = refundKind.value == "complete",
                    onClick = { refundKind.value = "complete"; refundQuote.value = null },
                    label = { Text("Complete program", style = MaterialTheme.typography.labelSmall) },
                )
            }
            // Disabled while busy and while no unit is chosen; refundUnitUuid starts as "" and
            // goes back to "" after a confirmed refund, so a new unit must be picked before the
            // next quote.
            OutlinedButton(
                onClick = {
                    scope.launchWithLoader(busy) {
                        // getOrThrow turns a failed result into an exception, which the completion
                        // handler below moves into error; error is cleared only on success.
                        val q = repo.refundQuote(refundUnitUuid.value, refundKind.value).getOrThrow()
                        refundQuote.value = q; error.value = null
                    }.invokeOnCompletion { e -> if (e != null) error.value = e.message }
                },
                enabled = !busy.value && refundUnitUuid.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Get refund quote") }
            // The quote is read once per composition; it stays shown until a chip change or a
            // confirmed refund sets it back to null.
            val q = refundQuote.value
            if (q != null) {
                // Amounts use "%.2f" with the device's default locale, so 120.5 shows as "120.50"
                // (the separator can differ by locale). When the quote is not allowed, blockReason
                // is shown, or "blocked" if the server sent none.
                Text(
                    "Refund USD ${"%.2f".format(q.refundUsd)} · penalty ${"%.2f".format(q.penaltyUsd)} · ${if (q.allowed) "allowed" else q.blockReason ?: "blocked"}",
                    style = MaterialTheme.typography.bodySmall,
                )
                // Confirm exists only for an allowed quote; a blocked quote leaves just the text
                // and the quote button.
                if (q.allowed) {
                    Button(
                        onClick = {
                            scope.launchWithLoader(busy) {
                                // Sends the current selection rather than fields of the quote;
                                // clearing the quote on every chip change keeps the two matching.
                                repo.confirmRefund(refundUnitUuid.value, refundKind.value).getOrThrow()
                            }.invokeOnCompletion { e ->
                                if (e != null) {
                                    // On failure the quote and selection are kept, so the user can
                                    // retry without asking for a new quote.
                                    error.value = e.message
                                } else {
                                    // Clearing the quote removes the confirm button, and clearing
                                    // the unit disables the quote button, so the same refund
                                    // cannot be confirmed twice from this state.
                                    refundQuote.value = null
                                    refundUnitUuid.value = ""
                                    // After a confirmed refund, the overview and the secondary
                                    // lists are reloaded so totals, history and eligible units
                                    // reflect it.
                                    scope.launchBonusRefresh(
                                        loading = loading,
                                        refreshing = refreshing,
                                        error = error,
                                        hasSignature = hasSignature,
                                        repo = repo,
                                        agreementVersion = agreementVersion,
                                        overview = overview,
                                    )
                                    // The call builds the loader and the trailing () runs it; the
                                    // reloaded eligible units may no longer hold the refunded
                                    // unit.
                                    scope.launchBonusSecondaryLoads(
                                        secondaryLoading = secondaryLoading,
                                        repo = repo,
                                        agreementBody = agreementBody,
                                        agreementTitle = agreementTitle,
                                        allocations = allocations,
                                        allocationsHint = allocationsHint,
                                        withdrawals = withdrawals,
                                        refunds = refunds,
                                        eligibleUnits = eligibleUnits,
                                    )()
                                    // Set as soon as both reloads are launched, not after they
                                    // finish.
                                    info.value = "Refund confirmed"
                                }
                            }
                        },
                        enabled = !busy.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Confirm refund") }
                }
            }
        }
        // Past refunds are listed even when no unit is refundable now.
        if (refunds.value.isNotEmpty()) {
            // Each past refund takes one line, e.g. "early · pending · USD 40.00", in the order
            // the list holds them.
            Spacer(Modifier.height(8.dp))
            refunds.value.forEach { r ->
                Text(
                    "${r.kind} · ${r.status} · USD ${"%.2f".format(r.refundUsd)}",
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
