/*
 * Resets the shared error message and the load-failed flag together, so the screen leaves its
 * failed-load state in a single call.
 */
package com.qualeno.messenger.ui.account

import com.qualeno.messenger.ui.auth.setError
import androidx.compose.runtime.MutableState

internal class ClearLoadErrorAction(
    private val error: MutableState<String?>,
    private val loadFailed: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setError(error, null)
        setLoadFailed(loadFailed, false)
    }

}

private fun setLoadFailed(loadFailed: MutableState<Boolean>, value: Boolean) { loadFailed.value = value }
