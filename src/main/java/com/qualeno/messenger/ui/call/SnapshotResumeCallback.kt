/*
 * Connects a snapshot callback to a suspended coroutine by resuming the held continuation with the
 * delivered snapshot.
 */
package com.qualeno.messenger.ui.call

import com.qualeno.messenger.call.CallQualitySnapshot
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class SnapshotResumeCallback(
    private val cont: Continuation<CallQualitySnapshot>,
) : (CallQualitySnapshot) -> Unit {
    override fun invoke(snapshot: CallQualitySnapshot) {
        // A continuation may be resumed only once, so this callback must fire at most once per
        // instance.
        cont.resume(snapshot)
    }
}
