/*
 * Callback that only writes false to the shared meta-honesty flag, and repeated calls leave it
 * false.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

internal class MeAccountScreenCloseMetaHonestyAction(
  private val showMetaHonesty: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    showMetaHonesty.value = false
  }
}
