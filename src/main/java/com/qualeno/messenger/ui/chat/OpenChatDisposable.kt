/*
 * Cleanup for a Compose DisposableEffect that runs when the effect leaves composition or restarts,
 * and undoes the open-chat marking for uuid.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import com.qualeno.messenger.OpenChatTracker
import com.qualeno.messenger.data.realtime.RealtimeHub

internal class OpenChatDisposable(
    private val uuid: String,
    private val realtimeHub: RealtimeHub?,
) : DisposableEffectResult {
    override fun dispose() {
        OpenChatTracker.clear(uuid)
        // With a null hub, only the tracker entry is cleared.
        realtimeHub?.unsubscribeConversation(uuid)
    }
}
