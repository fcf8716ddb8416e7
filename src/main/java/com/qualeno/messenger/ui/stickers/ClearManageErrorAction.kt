/*
 * Clears the shared manage-error state by setting it to null when called as a no-argument
 * callback.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class ClearManageErrorAction(
    private val manageError: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        manageError.value = null
    }
}
