package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

/**
 * Dismisses the shown error by resetting it to null.
 */
private class ClearErrorAction(
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        writeError(error, null)
    }
}
