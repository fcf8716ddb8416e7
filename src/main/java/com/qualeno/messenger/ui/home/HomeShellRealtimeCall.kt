/*
 * Turns a realtime call event into an incoming ring prompt. It reads the call uuid, media mode and
 * caller name from the event's JSON, and the ring opens with "realtime" as its source.
 */
package com.qualeno.messenger.ui.home

import androidx.lifecycle.LifecycleOwner
import com.qualeno.messenger.data.realtime.RealtimeEvent

internal suspend fun homeShellRealtimeCall(
    event: RealtimeEvent,
    homeLifecycle: LifecycleOwner,
    onIncomingCall: (room: String, token: String, mediaMode: String) -> Unit,
) {
    // Uses contains, so any event name holding either string passes.
    if (!event.name.contains("messenger.call.incoming") && !event.name.contains("messenger.call.ringing")) {
        return
    }
    val call = event.data?.getAsJsonObject("call") ?: return
    val uuid = call.get("uuid")?.asString ?: return
    // A missing or JSON-null media mode becomes "audio", and a missing caller name becomes
    // "Incoming call".
    val mediaMode = call.get("media_mode")?.takeUnless { it.isJsonNull }?.asString ?: "audio"
    val title = call.get("caller")?.takeUnless { it.isJsonNull }?.asJsonObject
        ?.get("name")?.takeUnless { it.isJsonNull }?.asString ?: "Incoming call"
    presentIncomingRing(
        host = homeLifecycle,
        onIncomingCall = onIncomingCall,
        uuid = uuid,
        title = title,
        mediaMode = mediaMode,
        openSource = "realtime",
    )
}
