/*
 * Sets coilReady to true; being suspend, it needs a coroutine caller.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private suspend fun markCoilReady(coilReady: MutableState<Boolean>) {
  coilReady.value = true
}
