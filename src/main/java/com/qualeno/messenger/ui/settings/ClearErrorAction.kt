package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Clears the error message and its scope together.
 */
private class ClearErrorAction(
    private val errorDelegate: MutableState<String?>,
    private val errorScopeDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Message and scope are reset as a pair. A leftover "unblock" scope would make the confirm
        // action retry instead of reload.
        setError(
            errorDelegate,
            null,
        )
        setErrorScope(
            errorScopeDelegate,
            null,
        )
    }
}
