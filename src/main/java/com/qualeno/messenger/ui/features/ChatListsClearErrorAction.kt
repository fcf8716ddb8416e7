/*
 * Invoked as a no-argument callback, it clears the shared error message by setting it to null.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class ChatListsClearErrorAction(
	private val error: MutableState<String?>,
) : Function0<Unit> {
  override fun invoke() {
    error.value = null
  }
}
