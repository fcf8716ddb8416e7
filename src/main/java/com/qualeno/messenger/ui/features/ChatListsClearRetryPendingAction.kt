/*
 * Invoked as a no-argument callback, it resets the shared retry-pending flag to false.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class ChatListsClearRetryPendingAction(
	private val loadRetryPending: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    loadRetryPending.value = false
  }
}
