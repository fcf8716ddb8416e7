/*
 * Shows a preset as "USD <label>", semibold when selected and medium weight otherwise, for use as
 * button content.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class AmountPresetLabel(private val label: String, private val selected: Boolean) {
  @Composable
  operator fun invoke() {
    Text("USD $label", fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium)
  }
}
