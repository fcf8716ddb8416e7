/*
 * Sets the flag that shows the remove confirmation.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState

private fun showRemoveConfirm(confirmRemove: MutableState<Boolean>) {
    setConfirmRemove(confirmRemove, true)
}
