/*
 * Click handler that closes the delete confirmation and clears whatever the user typed, so
 * reopening starts with an empty field.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class CancelDeleteClick(
        private val confirmDelete: MutableState<Boolean>,
        private val deleteTyped: MutableState<String>,
    ) : () -> Unit {
        override fun invoke() {
            confirmDelete.setAccountSettingsUi(false)
            deleteTyped.setAccountSettingsUi("")
        }
    }
