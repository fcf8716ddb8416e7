/*
 * Click handler that marks one duration as chosen by writing it into shared Compose state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class DurationSelectAction(
  private val dur: String,
  private val selectedDuration: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    selectedDuration.value = dur
  }
}
