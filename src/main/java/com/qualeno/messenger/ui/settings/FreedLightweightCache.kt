/*
 * Adapts MediaStorageManager.clearLightweightCache into a suspend (CoroutineScope) -> Long value,
 * returning the manager's Long result unchanged for the stored context.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.data.MediaStorageManager
import kotlinx.coroutines.CoroutineScope

internal class FreedLightweightCache(
    private val context: Context,
) : suspend (CoroutineScope) -> Long {

    /**
     * The scope argument is ignored.
     */
    override suspend fun invoke(scope: CoroutineScope): Long {
        return MediaStorageManager.clearLightweightCache(context)
    }
}
