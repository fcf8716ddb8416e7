/*
 * Stops local screen sharing and turns the camera back on only if restoring was requested, video
 * is allowed and the camera was on before sharing; errors from either call are swallowed.
 */
package com.qualeno.messenger.call

import android.util.Log
import io.livekit.android.room.participant.LocalParticipant

internal suspend fun LiveKitSfuRoomAdapter.stopScreenShare(
    restoreCamera: Boolean,
    notify: Boolean,
    local: LocalParticipant?,
) {
    runCatching { local?.setScreenShareEnabled(false) }
    if (restoreCamera && enableVideo && cameraWasEnabledBeforeShare) {
        runCatching { local?.setCameraEnabled(true) }
    }
    sharingScreen = false
    if (notify) onScreenShareChanged(false)
    refreshParticipants()
    Log.i("LiveKitSfu", "SFU screen share stopped")
}
