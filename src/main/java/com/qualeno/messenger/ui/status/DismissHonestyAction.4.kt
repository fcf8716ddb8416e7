package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.VoiceNoteRecorder

/**
 * Callback that hands the error, warning, fail kind and pending clip holders to dismissHonesty; it
 * changes nothing itself.
 */
internal class DismissHonestyAction(
                                    private val error: MutableState<String?>,
                                    private val softWarn: MutableState<String?>,
                                    private val lastFailKind: MutableState<String?>,
                                    private val pendingPost: MutableState<VoiceNoteRecorder.Result?>) : () -> Unit {
    override fun invoke() {
        dismissHonesty(error, softWarn, lastFailKind, pendingPost)
    }
}
