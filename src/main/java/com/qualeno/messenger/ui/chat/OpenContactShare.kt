/*
 * Stores the given contacts, then sets showContacts; these are the same two writes
 * loadDeviceContacts makes on the main thread.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.DeviceContact

private fun openContactShare(
    list: List<DeviceContact>,
    deviceContacts: MutableState<List<DeviceContact>>,
    showContacts: MutableState<Boolean>,
) {
    deviceContacts.value = list
    showContacts.value = true
}
