/*
 * Save handler for a PIN change that checks both new-PIN fields agree before handing old and new
 * PIN to onSave.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class ChangePinSaveAction(
    private val onSave: (String, String) -> Unit,
    private val newPin: MutableState<String>,
    private val newPin2: MutableState<String>,
    private val error: MutableState<String>,
    private val oldPin: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // On mismatch only the error is set; onSave is skipped.
        if (newPin.value != newPin2.value) {
            error.value = "New PINs do not match"
            return
        }
        onSave(oldPin.value, newPin.value)
    }
}
