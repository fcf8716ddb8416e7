package com.qualeno.messenger.call

import android.util.Log

/**
 * Adapter for SFU providers this client has no media layer for: it joins nothing and reports
 * "signaling_only", so the call keeps its signaling but shows no participant grid.
 */
class DefaultSfuRoomAdapter(
    private val onState: (String) -> Unit,
) : SfuRoomAdapter {
    @Volatile
    private var state = "idle"

    override fun connect(credentials: SfuCredentials) {
        Log.w(TAG, "no media adapter for provider=${credentials.provider} adapter=${credentials.adapter}")
        setState("signaling_only")
    }

    override fun disconnect() {
        setState("disconnected")
    }

    override fun state(): String = state

    private fun setState(next: String) {
        state = next
        onState(next)
    }

    private companion object {
        const val TAG = "DefaultSfu"
    }
}
