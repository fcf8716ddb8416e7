/*
 * Shows a plan's label, or dur when the label is null, with its AED price to no decimals. A null
 * price shows 0, and 19.6 shows 20.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.RoomSeatPlanDto

@Composable
internal fun PlanSeatLabel(plan: RoomSeatPlanDto, dur: String) {
    Text("${plan.label ?: dur} · ${"%.0f".format(plan.priceAed ?: 0.0)} AED")
}
