package com.qualeno.messenger.data

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.resize.AtMostResizer
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * 将超大或非 H.264 视频转成 HD/SD H.264 MP4；转码失败或体积仍超限时，
 * 源文件满足直发条件则返回源文件，否则返回 null。
 */
object VideoTranscodeHelper {
    /**
     * Maximum wait for the transcoder's callbacks. After that, the job is cancelled and the method
     * takes the pass-through fallback.
     */
    private const val TIMEOUT_SEC = 180L
    /**
     * Only files at or below this size can skip transcoding. Larger files are always transcoded
     * first, even if they are already H.264.
     */
    private const val SKIP_UNDER_BYTES = 3_000_000L

    /** @return 可发送的本地文件；源文件可直接发送时为源文件；失败或转码后仍超 maxBytes 且源文件不可直发时为 null */
    fun prepareBlocking(
        context: Context,
        source: File,
        hd: Boolean,
        maxBytes: Long,
        onProgress: ((Double) -> Unit)? = null
    ): File? {
        // A missing or empty source returns null straight away, without reading metadata.
        if (!source.exists() || source.length() <= 0L) return null
        val meta = readMeta(source)
        val skipSmall = source.length() <= SKIP_UNDER_BYTES
        // A null bitrate counts as acceptable. For example, with hd, a 2.5 MB H.264 file at 5.2
        // Mbps and maxBytes of 10 MB is returned as is.
        val bitrateOk = meta.bitrate == null || meta.bitrate <= if (hd) 5_500_000 else 2_800_000
        if (skipSmall && bitrateOk && meta.looksH264 && source.length() <= maxBytes) {
            return source
        }
        // The timestamped name sits beside the source, or in the cache directory when the source
        // has no parent.
        val out = File(
            source.parentFile ?: context.cacheDir,
            "vid_h264_${System.currentTimeMillis()}.mp4"
        )
        val maxEdge = if (hd) 1920 else 1280
        val shortSide = if (hd) 1080 else 720
        val videoBitrate = if (hd) 4_500_000L else 2_200_000L
        val err = AtomicReference<Throwable?>(null)
        val latch = CountDownLatch(1)
        // The listener sets this flag and error on another thread, so atomics carry the outcome
        // across the latch to the waiting caller.
        val okHolder = java.util.concurrent.atomic.AtomicBoolean(false)
        try {
            val videoStrategy = DefaultVideoStrategy.Builder(
                AtMostResizer(maxEdge, shortSide)
            )
                .bitRate(videoBitrate)
                .frameRate(30)
                .keyFrameInterval(3f)
                .build()
            val future = Transcoder.into(out.absolutePath)
                .addDataSource(source.absolutePath)
                .setVideoTrackStrategy(videoStrategy)
                .setAudioTrackStrategy(DefaultAudioStrategy.Builder().build())
                .setListener(object : TranscoderListener {
                    override fun onTranscodeProgress(progress: Double) {
                        onProgress?.invoke(progress)
                    }
                    override fun onTranscodeCompleted(successCode: Int) {
                        // Both code 0 and code 1 count as success. If either leaves no non-empty
                        // output, the check after the wait still falls back.
                        okHolder.set(successCode == 0 || successCode == 1)
                        // Every listener outcome counts the latch down once, which releases the
                        // await below.
                        latch.countDown()
                    }
                    override fun onTranscodeCanceled() {
                        err.set(IllegalStateException("transcode canceled"))
                        latch.countDown()
                    }
                    override fun onTranscodeFailed(exception: Throwable) {
                        err.set(exception)
                        latch.countDown()
                    }
                })
                .transcode()
            // Blocks the calling thread for up to the timeout.
            if (!latch.await(TIMEOUT_SEC, TimeUnit.SECONDS)) {
                future.cancel(true)
                out.delete()
                // Any partial output is deleted before falling back, so no stray file is left
                // beside the source.
                return if (allowRawPassThrough(source, meta, maxBytes)) source else null
            }
            if (err.get() != null || !okHolder.get() || !out.exists() || out.length() <= 0L) {
                out.delete()
                return if (allowRawPassThrough(source, meta, maxBytes)) source else null
            }
            // A finished transcode can still be larger than maxBytes. In that case it is
            // discarded, just like a failed one.
            if (out.length() > maxBytes) {
                out.delete()
                return if (allowRawPassThrough(source, meta, maxBytes)) source else null
            }
            return out
        } catch (_: Throwable) {
            out.delete()
            return if (allowRawPassThrough(source, meta, maxBytes)) source else null
        }
    }

    /** 源文件不超限、看起来是 H.264 且长边低于 4K 时可直接发送 */
    private fun allowRawPassThrough(source: File, meta: Meta, maxBytes: Long): Boolean {
        val len = source.length()
        // If maxBytes is below 1, the range is empty, so pass-through is refused.
        if (len !in 1..maxBytes) return false
        // An unknown size has maxEdge 0, which passes the 4K check. The H.264 test still has to
        // hold.
        return meta.looksH264 && meta.maxEdge < 2160
    }

    private fun readMeta(file: File): Meta {
        val ret = MediaMetadataRetriever()
        return try {
            ret.setDataSource(file.absolutePath)
            val bitrate = ret.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull()
            // The container MIME usually names the file type rather than the codec. The track MIME
            // found below is what normally reveals avc.
            val mime = (ret.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) ?: "").lowercase()
            // If the extractor fails, codecHint becomes empty, and the decision rests only on the
            // retriever's MIME string.
            val codecHint = runCatching {
                val ex = MediaExtractor()
                try {
                    ex.setDataSource(file.absolutePath)
                    (0 until ex.trackCount)
                        .map { ex.getTrackFormat(it).getString(MediaFormat.KEY_MIME) ?: "" }
                        .firstOrNull { it.startsWith("video/") }
                } finally {
                    ex.release()
                }
            }.getOrNull()?.lowercase().orEmpty()
            val looksH264 = mime.contains("avc") || mime.contains("h264") ||
                codecHint.contains("avc") || codecHint.contains("h264")
            val w = ret.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
            val h = ret.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
            // Missing width or height reads as 0, so maxEdge is the larger of whichever dimension
            // is known.
            Meta(bitrate, looksH264, maxOf(w, h))
        } catch (_: Throwable) {
            // Any metadata failure gives a Meta with looksH264 false. This blocks both the skip
            // path and the pass-through fallback.
            Meta(null, false, 0)
        } finally {
            // Release runs inside runCatching, so a failure there cannot replace the Meta already
            // produced.
            runCatching { ret.release() }
        }
    }

    private data class Meta(
        val bitrate: Int?,
        val looksH264: Boolean,
        val maxEdge: Int,
    )
}
