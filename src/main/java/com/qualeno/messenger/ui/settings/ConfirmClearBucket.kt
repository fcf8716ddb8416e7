/*
 * Handles confirmation of a single-bucket clear. It resets the shared selected-bucket state to
 * null, then calls the clear extension on the captured scope for just this bucket, with the same
 * shared states as the clear-all path.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageBucket
import com.qualeno.messenger.data.MediaStorageStats
import kotlinx.coroutines.CoroutineScope

private class ConfirmClearBucket(
    private val bucket: MediaStorageBucket,
    private val confirmBucketState: MutableState<MediaStorageBucket?>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val statusState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val progressLabelState: MutableState<String?>,
    private val context: Context,
    private val statsState: MutableState<MediaStorageStats?>,
) : () -> Unit {
    override fun invoke() {
        // The bucket to clear is held in this object's own field, so resetting the shared
        // selection here does not lose it.
        confirmBucketState.value = null
        // Passing a concrete bucket, not null, limits the clear to that one bucket.
        scope.clear(
            busyState = busyState,
            statusState = statusState,
            errorState = errorState,
            progressLabelState = progressLabelState,
            context = context,
            statsState = statsState,
            bucket = bucket,
        )
    }
}
