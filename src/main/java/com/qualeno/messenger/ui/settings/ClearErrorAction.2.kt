package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Dismisses the screen-level error by setting it to null.
 */
internal class ClearErrorAction(private val error: MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        setError(error, null)
    }
}
