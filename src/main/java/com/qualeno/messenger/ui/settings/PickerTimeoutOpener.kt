/*
 * Opens the app lock timeout picker by setting its key, unless an app lock prompt is busy.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class PickerTimeoutOpener(private val appLockBusy: MutableState<Boolean>, private val picker: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        if (!appLockBusy.value) picker.value = "app_lock_timeout"
    }
}
