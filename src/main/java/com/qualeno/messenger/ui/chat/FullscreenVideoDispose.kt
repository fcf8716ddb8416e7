/*
 * Cleans up a Compose effect by stopping the held VideoView, then clearing the shared reference so
 * no stale view stays held.
 */
package com.qualeno.messenger.ui.chat

import android.widget.VideoView

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class FullscreenVideoDispose(
    private val videoViewRef: MutableState<VideoView?>,
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching swallows any stopPlayback exception, so the reference below is still
        // cleared.
        runCatching { videoViewRef.value?.stopPlayback() }
        videoViewRef.value = null
    }
}
