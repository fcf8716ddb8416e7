/*
 * Sets honestyDismissed to true on invoke, exactly as DismissHonestyAction does.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class RetryDismissHonestyAction(
  private val honestyDismissed: MutableState<Boolean>,
) : (() -> Unit) {
  override fun invoke() = setHonestyDismissed(honestyDismissed, true)
}
