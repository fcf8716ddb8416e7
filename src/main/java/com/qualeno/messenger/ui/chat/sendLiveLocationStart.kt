/*
 * Starts live location sharing for a sent message, then reports completion.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LiveLocationTracker

import kotlinx.coroutines.CoroutineScope

internal fun sendLiveLocationStart(
    mid: String?,
    liveLocationScope: CoroutineScope,
    appCtx: Context,
    chatRepository: ChatRepository,
    minutes: Int,
    onError: (String) -> Unit,
    onSent: () -> Unit,
) {
    // The tracker starts only when mid is non-null, and that value becomes messageUuid.
    mid?.let {
        // The tracker is given the caller's scope and duration; its end is reported through the
        // same onSent callback.
        LiveLocationTracker.start(
            scope = liveLocationScope,
            context = appCtx,
            chat = chatRepository,
            messageUuid = it,
            durationMinutes = minutes,
            onEnded = {
                onSent()
            },
            onError = onError,
        )
    }
    // Runs right after the start call, whether or not mid was null, so a non-null mid can produce
    // a second onSent later via onEnded.
    onSent()
}
