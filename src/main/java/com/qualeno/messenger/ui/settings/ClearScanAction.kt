/*
 * Scans media storage through MediaStorageManager when invoked and returns the resulting
 * MediaStorageStats, holding no state but the context.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.data.MediaStorageManager
import com.qualeno.messenger.data.MediaStorageStats

internal class ClearScanAction(
    private val context: Context,
) {
    suspend operator fun invoke(): MediaStorageStats = MediaStorageManager.scan(context)
}
