/*
 * Renders a seat plan's label, or the duration key when it has none, with its price.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.RoomSeatPlanDto

@Composable
private fun DurationPriceLabel(plan: RoomSeatPlanDto, dur: String) {
  val label = plan.label ?: dur
  // A null price shows as 0 AED, and 12.5 prints as 13.
  Text("$label · ${"%.0f".format(plan.priceAed ?: 0.0)} AED")
}
