/*
 * File-private no-argument function holding the same five state cells; each invoke passes them, in
 * the same order, to dismissHonesty.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

private class DismissHonestySecond(
  private val error: MutableState<String?>,
  private val softWarn: MutableState<String?>,
  private val lastFailKind: MutableState<String>,
  private val lastFailUserId: MutableState<Long>,
  private val lastFailName: MutableState<String>,
) : Function0<Unit> {
  override fun invoke() {
    dismissHonesty(error, softWarn, lastFailKind, lastFailUserId, lastFailName)
  }
}
