/*
 * Opens the Wi-Fi picker by setting the shared picker key to "wifi".
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class SetPickerWifi(
    private val picker: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        picker.value = "wifi"
    }
}
