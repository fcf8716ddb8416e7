/*
 * Stops playback of the VideoView held in shared state when the Compose effect is disposed; a null
 * holder does nothing.
 */
package com.qualeno.messenger.ui.status

import android.widget.VideoView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class StatusVideoPlayerDisposable(
    private val videoView: MutableState<VideoView?>,
) : DisposableEffectResult {
    override fun dispose() {
        videoView.value?.stopPlayback()
    }
}
