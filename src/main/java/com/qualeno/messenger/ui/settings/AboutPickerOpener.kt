package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Opens the "about" picker unless a privacy update is in progress. */
internal class AboutPickerOpener(
    private val privacyBusy: MutableState<Boolean>,
    private val picker: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // While privacyBusy is true the tap is ignored and picker keeps its value.
        if (!privacyBusy.value) picker.value = "about"
    }
}
