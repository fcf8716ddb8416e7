package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Writes edits of the scan input field into [scanInput]. */
private class ScanInputChange(private val scanInput: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Stores the text exactly as typed, with no trimming or validation here.
        scanInput.value = value
    }
}
