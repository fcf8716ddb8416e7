/*
 * Builds a VideoView for path, passes it to onReady before loading, and starts playback once the
 * video is prepared, with looping off.
 */
package com.qualeno.messenger.ui.chat

private class VideoViewFactory(
    private val path: String,
    private val onError: (String) -> Unit,
    private val onReady: (android.widget.VideoView) -> Unit,
) : (android.content.Context) -> android.widget.VideoView {
    override fun invoke(ctx: android.content.Context): android.widget.VideoView =
        android.widget.VideoView(ctx).apply {
            onReady(this)
            setVideoPath(path)
            setOnPreparedListener { mp ->
                mp.isLooping = false
                start()
            }
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            setOnErrorListener { _, what, extra ->
                onError("Playback failed ($what/$extra)")
                true
            }
            setOnCompletionListener { }
        }
}
