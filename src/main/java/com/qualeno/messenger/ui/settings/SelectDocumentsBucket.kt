/*
 * Stores the Documents bucket in the shared selection state, which ConfirmClearBucket and
 * DismissBucketDialog later reset to null.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageBucket

private class SelectDocumentsBucket(
    private val confirmBucketState: MutableState<MediaStorageBucket?>,
) : () -> Unit {
    override fun invoke() {
        confirmBucketState.value = MediaStorageBucket.Documents
    }
}
