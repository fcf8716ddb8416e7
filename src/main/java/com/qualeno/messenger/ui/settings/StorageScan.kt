/*
 * Forwards to MediaStorageManager.scan, suspending until it returns media storage statistics.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.data.MediaStorageManager
import com.qualeno.messenger.data.MediaStorageStats

internal suspend fun scanStorage(context: Context): MediaStorageStats = MediaStorageManager.scan(context)
