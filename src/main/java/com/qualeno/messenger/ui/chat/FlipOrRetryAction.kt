package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/**
 * Holds the MutableState objects themselves rather than their values, so tryAlternateLoadSource reads
 * whatever state is current each time it is invoked.
 */
internal class FlipOrRetryAction(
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
