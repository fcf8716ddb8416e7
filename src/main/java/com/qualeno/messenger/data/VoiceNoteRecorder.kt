/*
 * Manages one MediaRecorder session at a time, for a voice note written to the app cache
 * directory. start() releases any earlier recorder and refuses while the audio mode shows a call
 * or communication session. It then records mono 16 kHz AAC at 24 kbps in an MPEG-4 container.
 * stop() hands back the file with its duration, and cancel() throws it away. The recorder, output
 * file and start time are shared state, and every exit path resets all three. While recording,
 * pollAmplitude() fills a rolling window of recent levels that recentAmplitudes() reads.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import java.io.File

/**
 * Records voice notes as M4A/AAC and refuses to start while a call holds the mic.
 */
class VoiceNoteRecorder(private val context: Context) {

    /**
     * True only while a recorder from a successful start() is held; every failure, stop and cancel
     * path nulls it.
     */
    val isRecording: Boolean
        get() = recorder != null

    private var recorder: MediaRecorder? = null

    private var outputFile: File? = null

    /**
     * Wall-clock start in ms; 0 means no active recording, which elapsedMs() checks.
     */
    private var startedAtMs: Long = 0L

    /**
     * Lets callers tell a created file apart from a user-facing failure message without catching
     * exceptions.
     */
    sealed class StartResult {
        data class Ok(val file: File) : StartResult()

        data class Fail(val reason: String) : StartResult()
    }

    fun start(): StartResult {
        // Releases any leftover recorder, so a repeated start never holds two recorders on the
        // mic.
        stopQuietly()
        amplitudes.clear()

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // With no AudioManager the mode falls back to normal, so the call check passes.
        val mode = audioManager?.mode ?: AudioManager.MODE_NORMAL
        if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
            Log.w(TAG, "CALLFIX C-T22 mic blocked — audio mode=$mode")
            return StartResult.Fail("Mic in use by a call — hang up first, then record.")
        }

        // The timestamped name keeps successive recordings from overwriting each other.
        val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        // Recorder created in this attempt, so it can be released if setup fails
        var pending: MediaRecorder? = null
        return try {
            val mr =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    MediaRecorder(context)
                } else {
                    @Suppress("DEPRECATION")
                    MediaRecorder()
                }
            pending = mr
            mr.setAudioSource(MediaRecorder.AudioSource.MIC)
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mr.setAudioEncodingBitRate(24_000)
            mr.setAudioSamplingRate(16_000)
            mr.setAudioChannels(1)
            mr.setOutputFile(file.absolutePath)
            mr.prepare()
            mr.start()
            // State is set only after start() succeeds, so a throw above leaves isRecording false.
            recorder = mr
            outputFile = file
            startedAtMs = System.currentTimeMillis()
            StartResult.Ok(file)
        } catch (t: Throwable) {
            Log.e(TAG, "CALLFIX C-T22 start failed: ${t.message}", t)
            // pending covers a recorder that failed during setup; release errors are swallowed so
            // the cleanup and the Fail result still happen.
            runCatching { (pending ?: recorder)?.release() }
            recorder = null
            outputFile = null
            startedAtMs = 0L
            runCatching { file.delete() }
            StartResult.Fail(humanMicError(t))
        }
    }

    fun stop(): Result? {
        val f = outputFile
        val start = startedAtMs
        try {
            recorder?.apply {
                stop()
                release()
            }
        } catch (_: Exception) {
            try {
                recorder?.release()
            } catch (_: Exception) {
            }
        }
        recorder = null
        outputFile = null
        startedAtMs = 0L
        // Output under 80 bytes counts as empty. Duration is at least 250 ms, and clips under 500
        // ms are deleted, so a 300 ms tap returns null.
        if (f != null && f.exists() && f.length() >= 80L) {
            val dur = (System.currentTimeMillis() - start).coerceAtLeast(250L)
            if (dur < 500L) {
                f.delete()
                return null
            }
            return Result(file = f, durationMs = dur)
        }
        f?.delete()
        return null
    }

    /**
     * Like stop(), but it always deletes the file, clears the amplitude history and returns
     * nothing.
     */
    fun cancel() {
        try {
            recorder?.apply {
                stop()
                release()
            }
        } catch (_: Exception) {
            try {
                recorder?.release()
            } catch (_: Exception) {
            }
        }
        recorder = null
        outputFile?.delete()
        outputFile = null
        startedAtMs = 0L
        amplitudes.clear()
    }

    fun pollAmplitude(): Float {
        val mr = recorder ?: return 0f
        return try {
            // The peak since the previous read is scaled to 0..1 by Short.MAX_VALUE; for example,
            // 16383 gives about 0.5.
            val amp = (mr.maxAmplitude.coerceAtLeast(0) / Short.MAX_VALUE.toFloat()).coerceIn(0f, 1f)
            amplitudes.add(amp)
            // Drops the oldest entry, so the window holds at most 64 samples.
            if (amplitudes.size > 64) amplitudes.removeAt(0)
            amp
        } catch (_: Exception) {
            0f
        }
    }

    /**
     * Returns a copy, so callers can iterate while polling goes on.
     */
    fun recentAmplitudes(): List<Float> = amplitudes.toList()

    fun elapsedMs(): Long =
        if (recorder != null && startedAtMs > 0L) {
            (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L)
        } else {
            0L
        }

    private fun stopQuietly() {
        try {
            recorder?.release()
        } catch (_: Exception) {
        }
        recorder = null
        amplitudes.clear()
    }

    private val amplitudes = mutableListOf<Float>()

    data class Result(
        val file: File,
        val durationMs: Long,
    )

    companion object {
        private const val TAG = "VoiceNoteRecorder"

        // Checks run in order, so a message containing both busy and permission reports the mic as
        // busy. Any IllegalStateException counts as busy. Otherwise the raw message is used, or a
        // generic text when it is blank.
        fun humanMicError(t: Throwable): String {
            val msg = t.message?.lowercase().orEmpty()
            return when {
                t is IllegalStateException ||
                    msg.contains("start failed") ||
                    msg.contains("busy") ||
                    msg.contains("in use") ||
                    msg.contains("initiate") ||
                    msg.contains("initialize") ->
                    "Mic busy — end the call or close other apps using the microphone."
                msg.contains("permission") || msg.contains("denied") ->
                    "Microphone permission needed"
                msg.contains("prepare") ->
                    "Could not prepare mic — try again"
                else -> t.message?.takeIf { it.isNotBlank() } ?: "Could not start recording"
            }
        }
    }
}
