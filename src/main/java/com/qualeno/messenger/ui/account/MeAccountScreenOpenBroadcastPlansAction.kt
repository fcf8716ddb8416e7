/*
 * Callback that sets the meta-honesty flag to false and then calls the broadcast-plans handler, so
 * that handler sees the flag cleared.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

internal class MeAccountScreenOpenBroadcastPlansAction(
  private val onOpenBroadcastPlans: () -> Unit,
  private val showMetaHonesty: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showMetaHonesty.value = false
    onOpenBroadcastPlans()
  }
}
