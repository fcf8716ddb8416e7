/*
 * Callback that only writes false to the shared tools-overflow flag, undoing what the matching
 * open action sets.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

internal class MeAccountScreenCloseToolsOverflowAction(private val toolsOverflowOpen: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    toolsOverflowOpen.value = false
  }
}
