package com.qualeno.messenger.call

/**
 * Turns the local camera on or off; turning it off also clears the torch state.
 */
internal suspend inline fun LiveKitSfuRoomAdapter.applyCameraEnabled(on: Boolean) {
    // A failed camera toggle is swallowed; torch reset and refresh still run.
    runCatching { room?.localParticipant?.setCameraEnabled(on) }
    if (!on) torchEnabled = false
    refreshParticipants()
}
