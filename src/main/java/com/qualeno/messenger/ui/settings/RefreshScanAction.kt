/*
 * Rescans media storage when invoked, making the same MediaStorageManager.scan call as
 * ClearScanAction and returning fresh MediaStorageStats.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.data.MediaStorageManager
import com.qualeno.messenger.data.MediaStorageStats

internal class RefreshScanAction(
    private val context: Context,
) {
    suspend operator fun invoke(): MediaStorageStats = MediaStorageManager.scan(context)
}
