/*
 * Callback that sets the shared dialog-open flag to true when invoked; repeated calls leave it
 * true.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

/**
 * Opens the create-list dialog.
 */
private class OpenCreateListDialogAction(
    private val createOpenDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createOpenDelegate.value = true
    }
}
