/*
 * Resets the error by passing null to setError for the message and writing null to the error
 * scope.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.ui.features.setError

internal class ClearErrorAction(
    private val errorDelegate: MutableState<String?>,
    private val errorScopeDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setError(
            errorDelegate,
            null,
        )
        // A null scope sends the next confirm press to a list reload instead of an unblock retry.
        setErrorScope(
            errorScopeDelegate,
            null,
        )
    }
}

private fun setErrorScope(s: MutableState<String?>, v: String?) { s.value = v }
