/*
 * Wraps dismissHonesty as a no-argument callback for the retry UI, binding the shared error, soft
 * warning, last failure kind and pending post states.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.VoiceNoteRecorder

internal class DismissHonestyFromRetry(
                                       private val error: MutableState<String?>,
                                       private val softWarn: MutableState<String?>,
                                       private val lastFailKind: MutableState<String?>,
                                       private val pendingPost: MutableState<VoiceNoteRecorder.Result?>) : () -> Unit {
    override fun invoke() {
        // The MutableState holders are passed, not their values, so dismissHonesty sees the state
        // as it is when the callback runs.
        dismissHonesty(error, softWarn, lastFailKind, pendingPost)
    }
}
