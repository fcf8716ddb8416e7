/*
 * A suspending loader that reads the device contact book through ContactBookReader, then stores
 * the list and sets the picker flag.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ContactBookReader
import com.qualeno.messenger.data.DeviceContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadDeviceContacts(
    context: Context,
    deviceContacts: MutableState<List<DeviceContact>>,
    showContacts: MutableState<Boolean>,
) {
    // The read runs on whatever dispatcher the caller uses; only the two state writes switch to
    // Main.
    val list = ContactBookReader.read(context)
    // Publish the result and open the picker on the main thread
    withContext(Dispatchers.Main) {
        deviceContacts.value = list
        showContacts.value = true
    }
}
