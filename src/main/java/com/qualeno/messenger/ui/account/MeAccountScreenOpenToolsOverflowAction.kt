/*
 * Callback that writes true to the tools-overflow flag, which the matching close and share actions
 * set back to false.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

internal class MeAccountScreenOpenToolsOverflowAction(private val toolsOverflowOpen: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    toolsOverflowOpen.value = true
  }
}
