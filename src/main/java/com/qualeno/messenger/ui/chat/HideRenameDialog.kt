/*
 * Callback object that closes the rename dialog by setting its shown state to false.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class HideRenameDialog(
    private val showRenameDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowRenameDialog(showRenameDialogState, false)
    }
}
