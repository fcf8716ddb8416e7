/*
 * Holds an error state and, when invoked as a no-argument function, clears it by setting its value
 * to null.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class ClearToggleError(
    private val toggleError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        toggleError.value = null
    }
}
