/*
 * Callback that sets the claim-username flag to false and then calls the claim handler, so the
 * handler already sees the flag cleared.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

internal class MeAccountScreenClaimUsernameAction(
  private val onClaimUsername: () -> Unit,
  private val showClaimUsername: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showClaimUsername.value = false
    onClaimUsername()
  }
}
