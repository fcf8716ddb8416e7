/*
 * Composable label that shows "Sharing…" while the shared busy flag is true and "Share invite"
 * otherwise.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MeAccountScreenShareInviteLabel(private val shareBusy: MutableState<Boolean>) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Reading shareBusy.value during composition subscribes this label, so Compose recomposes it
    // when the flag changes.
    Text(
      if (shareBusy.value) {
        "Sharing…"
      } else {
        "Share invite"
      },
    )
  }
}
