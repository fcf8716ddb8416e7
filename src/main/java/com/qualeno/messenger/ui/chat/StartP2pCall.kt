/*
 * Wraps starting a one-to-one call as a no-argument function. The pending call mode is cleared
 * first and unconditionally. When pid is non-null, startCallWithPermissions gets the actions,
 * context, permission state holders, mode, peer id and the fixed "p2p" string.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context

import androidx.compose.runtime.MutableState

/** Clears the pending call mode and, when a peer is known, starts a p2p call. */
internal class StartP2pCall(
    private val pid: Long?,
    private val mode: String,
    private val pendingCallMode: MutableState<String?>,
    private val actions: ChatScreenActions,
    private val chatContext: Context,
    private val pendingCallPermMode: MutableState<String?>,
    private val pendingCallPermPeerId: MutableState<Long?>,
    private val pendingCallPermRoomMode: MutableState<String?>,
    private val showCallPermRationale: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pendingCallMode.value = null
        // With a null pid no call starts, yet the pending mode above is still cleared.
        pid?.let {
            startCallWithPermissions(
                actions, chatContext, pendingCallPermMode, pendingCallPermPeerId,
                pendingCallPermRoomMode, showCallPermRationale, mode, it, "p2p",
            )
        }
    }
}
