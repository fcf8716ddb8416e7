/*
 * Chooses the SFU room adapter from a provider string. "livekit" in any case, or a null or blank
 * provider, gives the LiveKit adapter with the video options; any other name gives
 * DefaultSfuRoomAdapter with only the state callback.
 */
@file:JvmName("SfuRoomAdapterKt")

package com.qualeno.messenger.call

import android.content.Context

fun createSfuAdapter(
    context: Context,
    enableVideo: Boolean,
    provider: String?,
    onState: (String) -> Unit,
    startCameraOff: Boolean = false,
    /** Notified when local screen sharing starts or stops. */
    onScreenShareChanged: (Boolean) -> Unit = {},
): SfuRoomAdapter = when {
    provider.equals("livekit", ignoreCase = true) ->
        LiveKitSfuRoomAdapter(context, enableVideo, onState, startCameraOff, onScreenShareChanged)
    !provider.isNullOrBlank() -> DefaultSfuRoomAdapter(onState)
    else -> LiveKitSfuRoomAdapter(context, enableVideo, onState, startCameraOff, onScreenShareChanged)
}
