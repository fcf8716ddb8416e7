/*
 * Marks the Audio bucket as awaiting confirmation by storing it in the shared selected-bucket
 * state.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageBucket

private class SelectAudioBucket(
    private val confirmBucketState: MutableState<MediaStorageBucket?>,
) : () -> Unit {
    override fun invoke() {
        confirmBucketState.value = MediaStorageBucket.Audio
    }
}
