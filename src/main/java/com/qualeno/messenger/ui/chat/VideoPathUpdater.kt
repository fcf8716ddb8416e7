/*
 * Stores the current path in the view's tag, so calling again with the same path does not restart
 * playback.
 */
package com.qualeno.messenger.ui.chat

private class VideoPathUpdater(
    private val path: String,
) : (android.widget.VideoView) -> Unit {
    override fun invoke(vv: android.widget.VideoView) {
        if (vv.tag != path) {
            vv.tag = path
            vv.setVideoPath(path)
            vv.start()
        }
    }
}
