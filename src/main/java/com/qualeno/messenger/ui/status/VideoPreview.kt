/*
 * Builds a VideoView factory that plays the given Uri.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import android.net.Uri
import android.widget.VideoView

private fun VideoPreview(
    playUri: Uri,
): (Context) -> VideoView = { ctx ->
    VideoView(ctx).apply {
        setVideoURI(playUri)
        // Playback starts only after the media is prepared.
        setOnPreparedListener { mp ->
            mp.isLooping = true
            // This start() belongs to the VideoView, not to mp.
            start()
        }
    }
}
