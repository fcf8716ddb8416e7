/*
 * Invoked as a no-argument callback, it sets the shared create-open flag to true.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class ChatListsCreateOpenAction(
	private val createOpen: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    createOpen.value = true
  }
}
