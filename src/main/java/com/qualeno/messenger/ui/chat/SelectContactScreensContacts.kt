package com.qualeno.messenger.ui.chat

import android.content.Context
import com.qualeno.messenger.data.ContactBookReader
import com.qualeno.messenger.data.DeviceContact

/** Reads the contacts stored in the device address book. */
internal suspend fun readDeviceContacts(context: Context): List<DeviceContact> =
    ContactBookReader.read(context)
