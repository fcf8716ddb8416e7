/*
 * Clears the pending start-call request by setting the shared pendingStartCall state to null on
 * each invocation.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class ClearPendingStartCall(
    private val pendingStartCall: MutableState<Triple<String, String, Pair<String, Long>>?>,
) : () -> Unit {
    override operator fun invoke() { pendingStartCall.value = null }
}
