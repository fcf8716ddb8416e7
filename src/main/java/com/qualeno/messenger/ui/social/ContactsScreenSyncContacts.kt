/*
 * Suspends and returns the device contacts that ContactBookReader reads for the given context.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import com.qualeno.messenger.data.ContactBookReader
import com.qualeno.messenger.data.DeviceContact

internal suspend fun readSyncContacts(context: Context): List<DeviceContact> =
    ContactBookReader.read(context)
