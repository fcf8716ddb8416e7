/*
 * Zero-argument callback that passes its held state to leaveCallOnce, so a UI handler can leave
 * the call without carrying all of these values itself.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

internal class LeaveCallAction(
    private val leftCallNav: AtomicBoolean,
    private val incomingCallUuid: String?,
    private val scope: CoroutineScope,
    private val onEnded: () -> Unit,
    private val callDelegate: MutableState<CallDto?>,
    private val calls: CallRepository,
) : () -> Unit {
    override fun invoke() {
        // The same AtomicBoolean instance reaches leaveCallOnce on every invoke. Any guard kept in
        // that flag therefore spans repeated taps.
        leaveCallOnce(
            leftCallNav, incomingCallUuid, scope, onEnded, callDelegate, calls,
        )
    }
}
