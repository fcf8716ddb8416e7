/*
 * Opens the mobile picker by setting the shared picker key to "mobile".
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class SetPickerMobile(
    private val picker: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        picker.value = "mobile"
    }
}
