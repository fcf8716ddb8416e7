package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState

private class ClearErrorAction(
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Only the error is cleared; draft and availability stay unchanged.
        error.value = null
    }
}
