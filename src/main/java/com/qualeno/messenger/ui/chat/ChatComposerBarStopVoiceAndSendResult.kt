/*
 * Turns a voice-message enqueue Result into UI feedback: success picks a soft tip and notifies the
 * caller, while failure clears the tip and reports the API error message. Both paths clear the
 * voice-busy flag, and the Result is returned unchanged.
 */
package com.qualeno.messenger.ui.chat

import android.util.Log

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.OutboxItem
import com.qualeno.messenger.data.api.ApiError

/**
 * Inspects the voice enqueue outcome, surfaces the right soft tip,
 * resets voice-busy, and propagates the Result.
 */
suspend fun stopVoiceAndSendResult(
    enqueued: Result<OutboxItem>,
    clientMsgId: String,
    isOnline: Boolean,
    e2eeReady: Boolean,
    isGroup: Boolean,
    peerUserId: Long?,
    onQueuedOffline: () -> Unit,
    softTip: MutableState<String?>,
    voiceBusy: MutableState<Boolean>,
    onError: (String) -> Unit,
): Result<OutboxItem> {
    if (enqueued.isSuccess) {
        Log.i("ChatComposer", "CALLFIX C-T19 voice enqueued clientMsgId=$clientMsgId")
        setSoftTip(
            softTip,
            when {
                // Branches are checked in order, so offline wins: isOnline false with e2eeReady
                // true still shows "Voice queued".
                !isOnline -> "Voice queued"
                e2eeReady -> "Encrypting voice…"
                !isGroup && peerUserId != null -> "Voice sending (clear · peer keys not ready)…"
                else -> "Voice sending…"
            },
        )
        onQueuedOffline()
        setVoiceBusy(voiceBusy, false)
    }
    // A failed Result skips the success block, so only this branch runs for it.
    enqueued.exceptionOrNull()?.let {
        setSoftTip(softTip, null)
        onError(ApiError.message(it))
        setVoiceBusy(voiceBusy, false)
    }
    return enqueued
}
