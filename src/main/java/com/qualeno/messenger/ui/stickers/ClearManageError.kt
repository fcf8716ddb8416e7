/*
 * Zero-argument callback that resets the shared manage-error state to null.
 */
package com.qualeno.messenger.ui.stickers

internal class ClearManageError(
    private val manageError: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        manageError.value = null
    }
}
