/*
 * Records the device microphone into an AAC file in an MPEG-4 container under the app's private
 * files directory, and reports progress through read-only StateFlows for recording, busy, error,
 * info, elapsed time and the last saved path. start() clears the messages, tears down any leftover
 * recorder, then configures and starts a MediaRecorder. The caller must poll tickElapsed() for the
 * elapsed value to change. stop() finishes the recorder and keeps or deletes the file, and
 * cancel() and release() both go through it. The fields recorder, outputFile and startedAtMs are
 * reset together by stop() and stopQuietly().
 */
package com.qualeno.messenger.call

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Best-effort **local** microphone recording only (your side of the audio).
 * Not WhatsApp cloud recording. Remote audio is not guaranteed.
 */
class CallLocalRecording(context: Context) {
    /**
     * The application context is held instead of the passed Context, so an Activity passed in is
     * not kept alive by this object.
     */
    private val appContext = context.applicationContext

    /**
     * recorder and outputFile are non-null from the point start() stores them until the next
     * stop() or stopQuietly().
     */
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    /**
     * Zero means no recording start time; tickElapsed() treats it as not recording.
     */
    private var startedAtMs: Long = 0L

    private val _recording = MutableStateFlow(false)
    val recording: StateFlow<Boolean> = _recording.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _info = MutableStateFlow<String?>(null)
    val info: StateFlow<String?> = _info.asStateFlow()

    private val _elapsedMs = MutableStateFlow(0L)
    val elapsedMs: StateFlow<Long> = _elapsedMs.asStateFlow()

    private val _lastSavedPath = MutableStateFlow<String?>(null)
    val lastSavedPath: StateFlow<String?> = _lastSavedPath.asStateFlow()

    fun clearError() {
        _error.value = null
    }

    fun clearInfo() {
        _info.value = null
    }

    /**
     * Does not schedule itself. Each call recomputes from the wall clock, for example a start at
     * 1_000_000 and a call at 1_065_000 gives 65_000 ms, and formatElapsed shows "1:05".
     */
    fun tickElapsed() {
        if (!_recording.value || startedAtMs <= 0L) {
            _elapsedMs.value = 0L
            return
        }
        // coerceAtLeast keeps the value at zero if the clock is set back during a recording.
        _elapsedMs.value = (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L)
    }

    /**
     * Returns true only when the recorder actually started. An active recording and an unfinished
     * start or stop both set the same HONESTY_BUSY error.
     */
    fun start(): Boolean {
        if (_recording.value) {
            _error.value = HONESTY_BUSY
            return false
        }
        if (_busy.value) {
            _error.value = HONESTY_BUSY
            return false
        }
        // busy stays true until the try or catch finishes, so a second start() during setup is
        // refused.
        _busy.value = true
        _error.value = null
        _info.value = null
        _lastSavedPath.value = null
        return try {
            // Releases any recorder left by an earlier attempt and deletes its file before a new
            // one is created.
            stopQuietly(deleteFile = true)
            val dir = File(appContext.filesDir, "call_recordings")
            dir.mkdirs()
            val file = File(dir, "call_${System.currentTimeMillis()}.m4a")
            // API 31 and later use the Context constructor. The no-argument constructor is
            // deprecated there.
            val rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                @Suppress("DEPRECATION")
                MediaRecorder(appContext)
            } else {
                @Suppress("DEPRECATION")
                MediaRecorder()
            }
            // Stored before setup, so a failed prepare or start is released and its partial file
            // deleted by the catch below.
            recorder = rec
            outputFile = file
            // MediaRecorder needs the source before the output format and the format before the
            // encoder. Any call out of order throws, and the catch below handles it.
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // 96 kbps AAC sampled at 44.1 kHz.
            rec.setAudioEncodingBitRate(96_000)
            rec.setAudioSamplingRate(44_100)
            rec.setOutputFile(file.absolutePath)
            rec.prepare()
            rec.start()
            // The start time is taken after rec.start() succeeds, so the elapsed time counts real
            // recording time only.
            startedAtMs = System.currentTimeMillis()
            _elapsedMs.value = 0L
            _recording.value = true
            _busy.value = false
            _info.value = HONESTY_RECORDING
            Log.i(TAG, "T361 recording started ${file.name}")
            true
        } catch (e: Exception) {
            Log.w(TAG, "start failed: ${e.message}")
            stopQuietly(deleteFile = true)
            _recording.value = false
            _busy.value = false
            _error.value = humanStartError(e)
            _info.value = HONESTY_MIC_CONFLICT
            false
        }
    }

    /** @return local file path if saved; null if discarded or failed */
    fun stop(save: Boolean = true): String? {
        // Stop goes ahead if either the flag or a recorder is present, so a recorder that is left
        // with the flag false is still released.
        if (!_recording.value && recorder == null) {
            _error.value = "No recording in progress."
            return null
        }
        _busy.value = true
        // The file and start time are copied before the fields are cleared below.
        val file = outputFile
        val started = startedAtMs
        try {
            // MediaRecorder.stop() throws a RuntimeException when no valid audio was captured.
            // release is then retried, and the file usually fails the size check.
            recorder?.apply {
                stop()
                release()
            }
        } catch (e: Exception) {
            Log.w(TAG, "stop: ${e.message}")
            runCatching { recorder?.release() }
        }
        recorder = null
        outputFile = null
        startedAtMs = 0L
        _recording.value = false
        _busy.value = false
        _elapsedMs.value = 0L
        return if (!save || file == null) {
            file?.delete()
            _info.value = "Recording discarded."
            null
        } else if (!file.exists() || file.length() < 400L) {
            file.delete()
            _error.value = "Recording too short or empty — nothing saved."
            _info.value = HONESTY_LIMITS
            null
        } else {
            // Measured from the copied start time to now. savedProven gets whole seconds, so
            // 65_400 ms becomes 65.
            val durationMs = (System.currentTimeMillis() - started).coerceAtLeast(0L)
            _lastSavedPath.value = file.absolutePath
            _info.value = CallRecordingHonesty.savedProven(durationMs / 1000)
            _error.value = null
            Log.i(TAG, "T361 saved ${file.absolutePath} bytes=${file.length()}")
            file.absolutePath
        }
    }

    /**
     * stop() sets "Recording discarded." and may set "No recording in progress."; both are
     * overwritten here.
     */
    fun cancel() {
        stop(save = false)
        _error.value = null
        _info.value = "Recording cancelled."
    }

    /**
     * An active recording is saved rather than discarded. busy is forced false even when nothing
     * was running.
     */
    fun release() {
        if (_recording.value || recorder != null) {
            stop(save = true)
        }
        _busy.value = false
    }

    /**
     * Unlike stop(), this sets no error or info and leaves busy alone. A failing stop() is
     * ignored, so release() still runs.
     */
    private fun stopQuietly(deleteFile: Boolean) {
        try {
            recorder?.apply {
                runCatching { stop() }
                release()
            }
        } catch (_: Exception) {
            runCatching { recorder?.release() }
        }
        recorder = null
        if (deleteFile) {
            outputFile?.delete()
        }
        outputFile = null
        startedAtMs = 0L
        _recording.value = false
        _elapsedMs.value = 0L
    }

    companion object {
        private const val TAG = "CallLocalRecording"

        const val HONESTY_BUSY = "Recording still updating…"
        const val HONESTY_RECORDING =
            "Recording… local mic only · not cloud · remote audio not guaranteed"
        const val HONESTY_MIC_CONFLICT =
            "Call audio may block recording on this OEM · not live-proven"
        const val HONESTY_LIMITS =
            "Local recording is best-effort · OEM / call-mic limits apply"
        const val HONESTY_NOT_CLOUD =
            "Not WhatsApp cloud recording — file stays on this device only"
        const val LEGAL_NOTICE =
            "Recording may be restricted by law. Only continue if everyone on " +
                "the call consents where required. This saves a local audio file on this device " +
                "from the microphone (remote audio not guaranteed). It is not WhatsApp-style cloud call recording."

        /**
         * Negative input clamps to 0:00 and minutes are not capped, for example 3_725_000 ms gives
         * "62:05".
         */
        fun formatElapsed(ms: Long): String {
            val totalSec = (ms / 1000).coerceAtLeast(0)
            val m = totalSec / 60
            val s = totalSec % 60
            return "%d:%02d".format(m, s)
        }

        /**
         * A message containing "start failed" or "busy", in any case, gets the mic-in-use text.
         * Any other non-blank message is appended as is, and a null or blank message gets the
         * generic line.
         */
        fun humanStartError(e: Exception): String {
            val msg = e.message?.takeIf { it.isNotBlank() }
            return when {
                msg != null && (msg.contains("start failed", ignoreCase = true) ||
                    msg.contains("busy", ignoreCase = true)) ->
                    "Couldn’t start recording — mic may be in use by the call (OEM limits)."
                msg != null -> "Couldn’t start recording — $msg"
                else -> "Couldn’t start recording on this device."
            }
        }
    }
}
