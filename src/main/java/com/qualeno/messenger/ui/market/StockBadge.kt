/*
 * Draws the content of a stock status badge: a 6 dp dot in the given colour beside a label. The
 * label reads "Out of stock" when the flag is set and "In stock" otherwise, in the same colour.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class StockBadge(
  private val stockColor: Color,
  private val oos: Boolean,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // The row adds only padding and spacing and draws no background of its own.
    Row(
      modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
      // Clips before filling, so the background is painted as a circle rather than a square.
      Box(Modifier.size(6.dp).clip(CircleShape).background(stockColor))
      Text(
        if (oos) "Out of stock" else "In stock",
        color = stockColor,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelMedium,
      )
    }
  }
}
