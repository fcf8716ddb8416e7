/*
 * Gives a no-argument callback that dismisses a pending confirmation by setting the shared
 * confirmAction state to null through a private file-level setter.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

@Suppress("FunctionName", "LocalVariableName")
internal class SellerBookingClearConfirmLambda(
    private val confirmAction: MutableState<Pair<String, String>?>
) : () -> Unit {
  override fun invoke() {
    setConfirmAction(confirmAction, null)
  }
}

private fun setConfirmAction(confirmAction: MutableState<Pair<String, String>?>, value: Pair<String, String>?) { confirmAction.value = value }
