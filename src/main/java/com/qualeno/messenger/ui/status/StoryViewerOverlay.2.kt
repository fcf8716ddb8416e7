package com.qualeno.messenger.ui.status

import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@Composable
private fun StatusVideoPlayer(
    url: String,
    paused: Boolean,
    onDurationKnown: (Long) -> Unit
) {
    val context = LocalContext.current
    var videoViewRef by remember { mutableStateOf<VideoView?>(null) }

    // Keyed on url, so playback on the current view is stopped and its reference dropped when the
    // url changes or this leaves composition.
    DisposableEffect(url) {
        onDispose {
            videoViewRef?.stopPlayback()
            videoViewRef = null
        }
    }

    // Keyed on videoViewRef as well as paused, so this reruns once the view exists and applies the
    // current paused state to it.
    LaunchedEffect(paused, videoViewRef) {
        val view = videoViewRef ?: return@LaunchedEffect
        if (paused) {
            view.pause()
        } else {
            view.start()
        }
    }

    AndroidView(
        modifier = Modifier.fillMaxWidth(),
        factory = { ctx ->
            VideoView(ctx).apply {
                setVideoURI(Uri.parse(url))
                setOnPreparedListener { mp: MediaPlayer ->
                    val dur = mp.duration.toLong()
                    // A non-positive duration is treated as unknown and not reported.
                    if (dur > 0L) onDurationKnown(dur)
                    mp.isLooping = false
                    if (!paused) start()
                }
                videoViewRef = this
            }
        },
        update = { view ->
            videoViewRef = view
            if (paused) {
                view.pause()
            } else if (!view.isPlaying) {
                view.start()
            }
        }
    )
}
