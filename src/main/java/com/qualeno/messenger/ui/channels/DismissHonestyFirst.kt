/*
 * Wraps the dismissHonesty call as an internal no-argument function that keeps the error,
 * soft-warning and three last-failure state cells so a handler can invoke it.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

internal class DismissHonestyFirst(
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
