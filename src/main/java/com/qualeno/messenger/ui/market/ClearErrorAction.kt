/*
 * Resets a shared error state to null each time it is invoked as a callback.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

/** Clears the market error banner. */
internal class ClearErrorAction(
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        error.value = null
    }
}
