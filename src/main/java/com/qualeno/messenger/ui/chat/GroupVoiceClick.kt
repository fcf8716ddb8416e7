/*
 * Click handler that starts an audio call with no peer id in "sfu" room mode by handing the four
 * shared permission states to startCallWithPermissions. Any exception from that call is caught.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState

internal class GroupVoiceClick(
    private val rowScope: RowScope,
    private val actions: ChatScreenActions,
    private val chatContext: Context,
    private val pendingCallPermMode: MutableState<String?>,
    private val pendingCallPermPeerId: MutableState<Long?>,
    private val pendingCallPermRoomMode: MutableState<String?>,
    private val showCallPermRationale: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        runCatching {
            startCallWithPermissions(actions, chatContext, pendingCallPermMode, pendingCallPermPeerId, pendingCallPermRoomMode, showCallPermRationale, "audio", null, "sfu")
        }.onFailure {
            Toast.makeText(chatContext, "Could not open group voice", Toast.LENGTH_SHORT).show()
        }
    }
}
