/*
 * Stops a VideoView's playback, swallowing any exception thrown; the held box scope is never read.
 */
package com.qualeno.messenger.ui.tools

import android.widget.VideoView
import androidx.compose.foundation.layout.BoxScope

internal class VideoStopper(
    private val boxScope: BoxScope
) : (VideoView) -> Unit {
    override fun invoke(vv: VideoView) {
        runCatching { vv.stopPlayback() }
    }
}
