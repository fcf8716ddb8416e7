/*
 * Captures a context so a later coroutine can scan local media storage and get its stats.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.data.MediaStorageManager
import com.qualeno.messenger.data.MediaStorageStats

internal class QualeNoCloudScreenLocalScan(
    private val context: Context
) {
    suspend operator fun invoke(): MediaStorageStats = MediaStorageManager.scan(context)
}
