/*
 * A function object that, on each invocation, forwards its nine constructor values unchanged to
 * tryAlternateLoadSource. Because it keeps the MutableState holders themselves, every call passes
 * whatever values they hold at that moment. It has the same shape as FlipOrRetryAction.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class NestedFlipOrRetryAction(
  private val remote: String?,
  private val local: String?,
  private val coilReady: MutableState<Boolean>,
  private val triedLocal: MutableState<Boolean>,
  private val triedRemote: MutableState<Boolean>,
  private val softFailAttempted: MutableState<Boolean>,
  private val loadTimedOut: MutableState<Boolean>,
  private val useLocal: MutableState<Boolean>,
  private val retryKey: MutableState<Int>,
) : () -> Unit {
  override fun invoke() {
    tryAlternateLoadSource(
      remote,
      local,
      coilReady,
      triedLocal,
      triedRemote,
      softFailAttempted,
      loadTimedOut,
      useLocal,
      retryKey,
    )
  }
}
