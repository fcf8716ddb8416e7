/*
 * Cancels a pending bucket confirmation by resetting the selected bucket to null, leaving storage
 * untouched.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageBucket

private class DismissBucketDialog(
    private val confirmBucketState: MutableState<MediaStorageBucket?>,
) : () -> Unit {
    override fun invoke() {
        confirmBucketState.value = null
    }
}
