/*
 * Callable that clears the delete error by setting the shared state to null.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ClearDeleteError(
    private val deleteError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        deleteError.value = null
    }
}
