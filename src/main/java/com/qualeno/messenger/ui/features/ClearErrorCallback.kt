/*
 * Adapts error clearing into a no-argument callback that sets the held error state to null.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

private class ClearErrorCallback(
    private val error: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() = setError(error, null)
}
