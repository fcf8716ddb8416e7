/*
 * Click handler for a one-to-one voice call. With the confirm-before-outgoing-call setting on, it
 * only records "audio" in pendingCallMode. Otherwise it starts the call at once through
 * startCallWithPermissions in "p2p" mode, passing peerId unchanged even when it is null.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class VoiceCallClick(
    private val rowScope: RowScope,
    private val callSettingsPrefs: SettingsPrefs,
    private val peerId: Long?,
    private val pendingCallMode: MutableState<String?>,
    private val actions: ChatScreenActions,
    private val chatContext: Context,
    private val pendingCallPermMode: MutableState<String?>,
    private val pendingCallPermPeerId: MutableState<Long?>,
    private val pendingCallPermRoomMode: MutableState<String?>,
    private val showCallPermRationale: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        runCatching {
            if (callSettingsPrefs.confirmBeforeOutgoingCall) {
                pendingCallMode.value = "audio"
            } else {
                startCallWithPermissions(actions, chatContext, pendingCallPermMode, pendingCallPermPeerId, pendingCallPermRoomMode, showCallPermRationale, "audio", peerId, "p2p")
            }
        }.onFailure {
            Toast.makeText(chatContext, "Could not start voice call", Toast.LENGTH_SHORT).show()
        }
    }
}
