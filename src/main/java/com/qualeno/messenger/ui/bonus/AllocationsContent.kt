/*
 * Shows the performance reward allocations from shared state, or a hint line when the list is
 * empty. Each allocation renders as an amount-and-status line, then a smaller cycle line, then a
 * small gap.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.ui.theme.GlColors

@Suppress("LocalVariableName")
@Composable
internal fun AllocationsContent(
    allocations: MutableState<List<PbAllocationDto>>,
    allocationsHint: MutableState<String?>,
) {
    // A non-null hint replaces the built-in sentence; an empty list with a null hint shows the
    // default text.
    if (allocations.value.isEmpty()) {
        Text(
            allocationsHint.value
                ?: "No Performance Reward Allocations yet — they appear after a sales cycle is allocated.",
            style = MaterialTheme.typography.bodySmall,
            color = GlColors.OnSurfaceVariant,
        )
    } else {
        for (a in allocations.value) {
            // Two decimals in the default locale turn 12.5 into "USD 12.50", and a null payout
            // status shows as a dash.
            Text(
                text = "USD ${
                    String.format(
                        "%.2f",
                        a.allocationUsd,
                    )
                } · ${a.payoutStatus ?: "—"}",
                fontWeight = FontWeight.Medium,
            )
            // Falls back from the cycle label to the cycle uuid, then to the allocation's own
            // uuid.
            Text(
                text = a.cycle?.label ?: a.cycle?.uuid ?: a.uuid,
                style = MaterialTheme.typography.bodySmall,
                color = GlColors.OnSurfaceVariant,
            )
            Spacer(Modifier.height(6.dp))
        }
    }
}
