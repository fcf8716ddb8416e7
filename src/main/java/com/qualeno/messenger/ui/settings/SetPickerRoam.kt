/*
 * Opens the roaming picker by setting the shared picker key to "roam".
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class SetPickerRoam(
    private val picker: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        picker.value = "roam"
    }
}
