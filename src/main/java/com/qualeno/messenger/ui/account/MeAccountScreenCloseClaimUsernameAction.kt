/*
 * Callback that only writes false to the shared claim-username flag, and repeated calls leave it
 * false.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

internal class MeAccountScreenCloseClaimUsernameAction(
  private val showClaimUsername: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showClaimUsername.value = false
  }
}
