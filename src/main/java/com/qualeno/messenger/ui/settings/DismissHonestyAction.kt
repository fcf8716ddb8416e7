/*
 * Sets the honestyDismissed state to true when invoked, through setHonestyDismissed, which just
 * assigns the given value.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class DismissHonestyAction(
  private val honestyDismissed: MutableState<Boolean>,
) : (() -> Unit) {
  override fun invoke() = setHonestyDismissed(honestyDismissed, true)
}

internal fun setHonestyDismissed(s: MutableState<Boolean>, v: Boolean) { s.value = v }
