/*
 * Sets the shared picker state to "last_seen", but leaves it unchanged while privacyBusy is true.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class LastSeenPickAction(private val privacyBusy: MutableState<Boolean>, private val picker: MutableState<String?>) :
    () -> Unit {
    override fun invoke() {
        if (privacyBusy.value) {} else picker.value = "last_seen"
    }
}
