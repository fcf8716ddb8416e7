/*
 * Builds a looping VideoView for a local file path and reports playback or open failures by
 * writing a message into the shared error state.
 */
package com.qualeno.messenger.ui.tools

import android.content.Context
import android.net.Uri
import android.widget.VideoView
import androidx.compose.runtime.MutableState
import java.io.File

internal class VideoViewFactory(
    private val videoError: MutableState<String?>,
    private val path: String
) : (Context) -> VideoView {
    override fun invoke(ctx: Context): VideoView {
        val errorState = videoError
        val videoPath = path
        return VideoView(ctx).apply {
            // Returning true keeps VideoView from showing its own error dialog.
            setOnErrorListener { _, _, _ ->
                errorState.value = "Could not play video — file stays in vault."
                true
            }
            val playbackError =
                runCatching { setVideoURI(Uri.fromFile(File(videoPath))) }.exceptionOrNull()
            if (playbackError != null) {
                // Posted, so the state write is queued on the view rather than made while it is
                // still being built.
                post { errorState.value = playbackError.message ?: "Could not open video" }
            }
            setOnPreparedListener { mp ->
                runCatching {
                    mp.isLooping = true
                    start()
                }
            }
        }
    }
}
