/*
 * Renders a horizontal escrow progress strip in Compose: a status string is lowercased, turned
 * into an ordered list of step labels and one active index, then each step is drawn as a dot with
 * a label, joined by connector bars and followed by a caption. RfqEscrowTimeline turns RFQ state
 * into one of those status strings and hands it to EscrowTimeline, adding its own note below. Both
 * composables keep no state; the output depends only on their arguments.
 */
package com.qualeno.messenger.ui.safety

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Paid → Accepted → Shipped → Released timeline for QualeNo escrow.
 * Visual trust only — never implies Meta Pay / WhatsApp Pay.
 */
@Composable
fun EscrowTimeline(
    status: String?,
    modifier: Modifier = Modifier,
    showShipStep: Boolean = false,
) {
    // A null status counts as pending, and lowercasing lets callers pass any case, so "SHIPPED"
    // matches "shipped".
    val s = (status ?: "pending").lowercase()
    val steps = buildList {
        add("Paid" to setOf("pending", "in_escrow", "accepted", "shipped", "delivered", "completed"))
        add("Accepted" to setOf("accepted", "shipped", "delivered", "completed"))
        // The Shipped step appears on request or once the order is shipped or delivered, so the
        // list has three or four entries and the Released index moves with it.
        if (showShipStep || s in setOf("shipped", "delivered")) {
            add("Shipped" to setOf("shipped", "delivered", "completed"))
        }
        add("Released" to setOf("completed"))
    }
    // Cancelled statuses override all progress: no step is reached and every dot takes the danger
    // colour.
    val cancelled = s in setOf("cancelled", "canceled", "refunded", "failed")
    // Index of the highlighted step; every step up to it counts as reached. Example: "shipped"
    // gives four steps and index 2, so Paid and Accepted are reached, Shipped is current and
    // Released stays grey. Unmatched statuses such as "in_escrow" fall to 0, the Paid step.
    val activeIndex =
        when {
            cancelled -> -1
            s == "completed" -> steps.lastIndex
            // These statuses always add the Shipped step, so indexOfFirst finds it here; the
            // size-minus-two fallback only guards a negative result.
            s in setOf("delivered", "shipped") ->
                steps.indexOfFirst { it.first == "Shipped" }.takeIf { it >= 0 } ?: (steps.size - 2).coerceAtLeast(0)
            s == "accepted" -> steps.indexOfFirst { it.first == "Accepted" }.coerceAtLeast(0)
            else -> 0
        }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Destructuring reads only the label from each pair; every step column gets an equal
            // weight.
            steps.forEachIndexed { index, (label, _) ->
                val reached = !cancelled && index <= activeIndex
                val current = !cancelled && index == activeIndex
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The current step's dot grows from 10 to 14 dp.
                    Box(
                        modifier =
                            Modifier
                                .size(if (current) 14.dp else 10.dp)
                                .clip(CircleShape)
                                .background(
                                    when {
                                        cancelled -> GlColors.Danger.copy(alpha = 0.45f)
                                        reached -> GlColors.Success
                                        else -> GlColors.CardBorder
                                    },
                                ),
                    )
                    Text(
                        label,
                        style = MaterialTheme.typography.labelSmall,
                        color = if (reached || current) GlColors.OnSurface else GlColors.OnSurfaceVariant,
                        fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                // Connectors sit only between steps, and turn green only when the step to their
                // right is also reached, that is when index is below activeIndex.
                if (index < steps.lastIndex) {
                    Box(
                        modifier =
                            Modifier
                                .weight(0.35f)
                                .height(2.dp)
                                .background(
                                    if (!cancelled && index < activeIndex) {
                                        GlColors.Success
                                    } else {
                                        GlColors.CardBorder
                                    },
                                ),
                    )
                }
            }
        }
        // Caption priority follows the step logic: cancelled first, then the same ship condition
        // that adds the Shipped step.
        Text(
            text =
                when {
                    cancelled -> "Order cancelled / refund path — escrow not released as completed."
                    showShipStep || s in setOf("shipped", "delivered") ->
                        "QualeNo wallet escrow timeline — ship status from order lifecycle (not Meta Commerce tracking)."
                    else ->
                        "QualeNo wallet escrow — Paid (held) → Accept → Complete releases. Not Meta Pay / WhatsApp Pay."
                },
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.OnSurfaceVariant,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}

/** RFQ-specific labels (agreed quote → escrow). */
@Composable
fun RfqEscrowTimeline(
    rfqStatus: String?,
    hasAcceptedQuote: Boolean,
    escrowPaid: Boolean,
    modifier: Modifier = Modifier,
) {
    // A paid escrow maps to completed, lighting every step including Released, even when the quote
    // is also accepted. equals with true ignores case and gives false for a null rfqStatus. Any
    // other value, such as a cancelled one or null, passes through unchanged for EscrowTimeline to
    // read.
    val escrowStatus =
        when {
            escrowPaid -> "completed"
            hasAcceptedQuote || rfqStatus.equals("accepted", true) -> "accepted"
            rfqStatus.equals("quoted", true) || rfqStatus.equals("open", true) -> "pending"
            else -> rfqStatus
        }
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // With the ship step off, Shipped only appears if a passed-through status is shipped or
        // delivered; the caller's modifier applies to the outer Column.
        EscrowTimeline(escrowStatus, showShipStep = false)
        Text(
            "RFQ pay uses the same QualeNo wallet escrow rail — not Meta Pay.",
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.OnSurfaceVariant,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
