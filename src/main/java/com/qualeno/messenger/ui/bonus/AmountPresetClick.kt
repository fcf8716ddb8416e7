/*
 * Click handler for an amount preset that copies the preset's label into the contribution text.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

internal class AmountPresetClick(private val label: String, private val contribution: MutableState<String>) : () -> Unit {
  override operator fun invoke() {
    contribution.value = label
  }
}
