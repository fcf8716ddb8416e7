/*
 * Clears cached media through MediaStorageManager when invoked and returns the Long that the
 * manager reports.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.data.MediaStorageBucket
import com.qualeno.messenger.data.MediaStorageManager

internal class ClearCacheAction(
    private val bucket: MediaStorageBucket?,
    private val context: Context,
) {
    /**
     * A null bucket clears all cache; any other bucket clears only that bucket.
     */
    suspend operator fun invoke(): Long =
        if (bucket == null) MediaStorageManager.clearAllCache(context)
        else MediaStorageManager.clearBucket(context, bucket)
}
