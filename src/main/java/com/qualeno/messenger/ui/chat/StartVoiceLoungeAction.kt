/*
 * Overflow menu action that starts a voice lounge. It closes the menu and then asks
 * startCallWithPermissions for an audio call with no peer and room mode "sfu". It also passes
 * along the pending call-permission states and the rationale flag for that function to work with.
 * If starting throws, the user sees a short toast and the exception goes no further.
 */
package com.qualeno.messenger.ui.chat

import android.widget.Toast

internal class StartVoiceLoungeAction(
    private val dropdownMenuScope: androidx.compose.foundation.layout.ColumnScope,
    private val showMoreMenu: androidx.compose.runtime.MutableState<Boolean>,
    private val actions: ChatScreenActions,
    private val chatContext: android.content.Context,
    private val pendingCallPermMode: androidx.compose.runtime.MutableState<String?>,
    private val pendingCallPermPeerId: androidx.compose.runtime.MutableState<Long?>,
    private val pendingCallPermRoomMode: androidx.compose.runtime.MutableState<String?>,
    private val showCallPermRationale: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowMoreMenu(showMoreMenu, false)
        // runCatching catches any exception thrown while starting the call, so the click handler
        // shows "Could not open voice lounge" instead of letting the exception escape.
        runCatching {
            // peerId is null here because the lounge is started for the whole conversation, not
            // for one peer.
            startCallWithPermissions(
                actions = actions,
                context = chatContext,
                pendingCallPermMode = pendingCallPermMode,
                pendingCallPermPeerId = pendingCallPermPeerId,
                pendingCallPermRoomMode = pendingCallPermRoomMode,
                showCallPermRationale = showCallPermRationale,
                type = "audio",
                peerId = null,
                roomMode = "sfu",
            )
        }.onFailure {
            Toast.makeText(chatContext, "Could not open voice lounge", Toast.LENGTH_SHORT).show()
        }
    }
}
