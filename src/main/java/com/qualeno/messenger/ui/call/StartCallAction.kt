/*
 * Clears pendingStartCall, then forwards the captured cu, title, mode and peerId to onStartCall.
 * Each invocation repeats the same call with these fixed arguments.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class StartCallAction(
    private val onStartCall: (String, String, String, Long) -> Unit,
    private val cu: String,
    private val title: String,
    private val mode: String,
    private val peerId: Long,
    private val pendingStartCall: MutableState<Triple<String, String, Pair<String, Long>>?>,
) : () -> Unit {
    override operator fun invoke() {
        pendingStartCall.value = null
        onStartCall(cu, title, mode, peerId)
    }
}
