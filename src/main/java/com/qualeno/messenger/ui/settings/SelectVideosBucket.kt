/*
 * Assigns the Videos bucket to the shared selection state so that its clear can be confirmed.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageBucket

private class SelectVideosBucket(
    private val confirmBucketState: MutableState<MediaStorageBucket?>,
) : () -> Unit {
    override fun invoke() {
        confirmBucketState.value = MediaStorageBucket.Videos
    }
}
