package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.MediaUploadQuality

/** The composer's soft tips while a video is prepared, queued and sent. */
internal object ChatTips {
    /** Progress of the video preparation (transcode) in percent. */
    fun preparingVideo(pct: Int): String = "Preparing HD… $pct%"

    /** The video waits in the outbox until the device is online again. */
    fun queuedOffline(e2eeReady: Boolean): String =
        if (e2eeReady) "Video queued (will encrypt)" else "Video queued"

    /** The upload of [kind] is under way. */
    fun sending(kind: String): String = "${kind.replaceFirstChar { it.uppercase() }} sending…"

    /** Shown once the video is handed to the outbox, while the upload finishes in the background. */
    const val SENT = "Video sending…"

    /** The file is large enough to go up in chunks. */
    val CHUNKING: String get() = MediaUploadQuality.chunkUploadTip()
}

/** The message shown when a picked video could not be prepared for upload. */
internal object MediaUploadFailureHint {
    /** [errMsg] "video_prepare_failed" means the video was too big to send; other errors are shown as they are. */
    fun userMessage(errMsg: String?, hd: Boolean): String =
        if (errMsg == "video_prepare_failed") MediaUploadQuality.videoRejectedMessage(hd)
        else errMsg ?: "Video failed"
}
