/*
 * Sends an emoji reaction: it records the reaction locally as coming from "me", then asks the
 * LiveKit adapter, if one exists, to broadcast it.
 */
package com.qualeno.messenger.ui.call

import com.qualeno.messenger.call.CallReactionEvent

private class ReactionSendAction(
    private val liveKitAdapter: com.qualeno.messenger.call.LiveKitSfuRoomAdapter?,
    private val localReactions: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.call.CallReactionEvent>>,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        // The local list is updated first, so the reaction appears on this device even when
        // liveKitAdapter is null and nothing is sent.
        localReactions.value = localReactions.value + CallReactionEvent(
            key = System.currentTimeMillis().toString(),
            emoji = emoji,
            fromIdentity = "me",
            atMs = System.currentTimeMillis(),
        )
        liveKitAdapter?.sendReaction(emoji)
    }
}
