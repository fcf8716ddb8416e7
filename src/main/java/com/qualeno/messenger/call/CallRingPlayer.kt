/*
 * Plays call ring audio through one main-thread handler. The calling side gets a repeating
 * ToneGenerator ringback. The receiving side gets a looping MediaPlayer or Ringtone, plus optional
 * vibration and a spoken TTS line. sync maps a call status onto these paths, and every start path
 * first calls stopInternal, so only one set of players, vibration and audio focus is live at a
 * time. The shared mode field is checked by posted runnables and by the TTS init callback, so work
 * that arrives after a stop does nothing. stop keeps the TTS engine for reuse, and release shuts
 * it down.
 */
package com.qualeno.messenger.call

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import com.qualeno.messenger.data.KnownCallersStore
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.push.PushRegistrar

/**
 * In-call ring audio:
 * - **Caller** → ringback tone via [ToneGenerator] (no TTS, no vibrate)
 * - **Callee** → device [RingtoneManager] ringtone + optional [TextToSpeech] line + vibrate
 */
class CallRingPlayer(
    private val context: Context,
) {
    /**
     * All delayed work (ringback ticks, preview stop, TTS fallback) is posted here, and
     * stopInternal removes it again.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var toneGen: ToneGenerator? = null
    private var player: MediaPlayer? = null
    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null
    private var tts: TextToSpeech? = null
    /**
     * Set only by the engine's init callback; until then startTtsLoop just stores the text, and
     * the callback speaks it.
     */
    private var ttsReady = false
    private var ttsSpeaking = false
    private var ttsText: String? = null
    /** Ringtone to play if TTS stays silent after a grace period. */
    private var ttsFallbackUri: Uri? = null
    private var mode: Mode = Mode.Idle
    /**
     * Lets abandonFocus skip abandoning when no request succeeded since the last abandon.
     */
    private var focusRequested = false
    /**
     * Kept as one Runnable instance so that removeCallbacks in stopInternal can cancel a pending
     * preview stop.
     */
    private val previewStop = Runnable { stopInternal() }

    private enum class Mode { Idle, Outgoing, Incoming }

    fun sync(
        status: String,
        isCaller: Boolean,
        prefs: SettingsPrefs,
        /* callerUserId for incoming peer id lookup */ peerUserId: Long? = null,
        ringTtsText: String? = null,
    ) {
        // Any other status, including an unrecognised string, stops all ring output.
        val ringingState = status in listOf("starting", "ringing", "calling")
        when {
            isCaller && ringingState -> startOutgoing()
            !isCaller && ringingState -> startIncoming(prefs, peerUserId, ringTtsText)
            else -> stop()
        }
    }

    /** Outgoing call — ringback tone only, volume 55; falls back to a looping notification sound. */
    fun startOutgoing() {
        // Repeated sync calls while ringing return here instead of restarting the ringback cycle.
        if (mode == Mode.Outgoing && toneGen != null) return
        stopInternal()
        mode = Mode.Outgoing
        requestFocus(AudioManager.STREAM_VOICE_CALL)
        runCatching {
            toneGen = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 55)
            // The first tick runs at once, and ringbackTick then reposts itself.
            handler.post(ringbackTick)
        }.onFailure { e ->
            Log.w(TAG, "ToneGenerator ringback failed: ${e.message}")
            // The usage is passed as a raw int, and the sound loops at 0.35 volume.
            playLooping(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), 3, 0.35f)
        }
    }

    /** Incoming call — ringtone + TTS line + vibrate. */
    fun startIncoming(prefs: SettingsPrefs, peerUserId: Long? = null, ringTtsText: String? = null) {
        // Returns only while sound is actually playing, so a silent incoming ring is set up again
        // on each repeated sync call.
        if (mode == Mode.Incoming && (player?.isPlaying == true || ringtone?.isPlaying == true)) return
        stopInternal()
        mode = Mode.Incoming
        // True only when the setting is on and KnownCallersStore does not report peerUserId as
        // known.
        val silentBySetting = prefs.silenceUnknownCallers &&
            !KnownCallersStore(context).isKnown(peerUserId)
        if (prefs.callRingtone == "Silent" || silentBySetting) {
            // Vibration is kept for the "Silent" ringtone choice but not for a caller silenced by
            // the setting, so such a call gets neither sound nor vibration.
            if (!silentBySetting && prefs.callVibrateMode != "Off") {
                startVibrate(prefs.callVibrateMode)
            }
            Log.i(TAG, "incoming silent (prefs or unknown caller)")
            return
        }
        // Runs before playback so that a muted ring stream does not make the ringtone inaudible.
        ensureAudibleRingStream()
        requestFocus(AudioManager.STREAM_RING)

        var uri = PushRegistrar.callRingtoneUri(context, prefs.callRingtone)
            ?: (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        // First: chosen or default ringtone at full volume.
        playLooping(
            uri = uri,
            usage = AudioAttributes.USAGE_NOTIFICATION_RINGTONE,
            volume = 1.0f,
        )
        // Second attempt on the media usage, made only when neither the MediaPlayer nor the
        // Ringtone reports playing.
        if (player?.isPlaying != true && ringtone?.isPlaying != true) {
            Log.w(TAG, "ringtone silent — fallback USAGE_MEDIA")
            // Same file, media usage.
            playLooping(
                uri = uri,
                usage = AudioAttributes.USAGE_MEDIA,
                volume = 1.0f,
            )
        }
        if (prefs.callVibrateMode != "Off") startVibrate(prefs.callVibrateMode)

        // A null, empty or whitespace-only line skips TTS completely.
        val line = ringTtsText?.trim().orEmpty()
        if (line.isNotBlank()) startTtsLoop(line)

        val playing = player?.isPlaying == true || ringtone?.isPlaying == true
        Log.i(TAG, "incoming ring started playing=$playing")
    }

    /**
     * Unlike stopInternal, also resets mode, so pending ticks and TTS callbacks see Idle.
     */
    fun stop() {
        stopInternal()
        mode = Mode.Idle
    }

    /** Pre-initializes the TTS engine before a ring line is needed. */
    fun warmTts() {
        if (tts != null) return
        tts = TextToSpeech(context) { status ->
            ttsReady = status == TextToSpeech.SUCCESS
            // If an incoming ring started while the engine was initialising, the stored line is
            // spoken now.
            if (ttsReady && mode == Mode.Incoming) speakTtsOnce()
            if (!ttsReady) Log.w(TAG, "TTS warm failed")
        }
    }

    fun release() {
        stop()
        // Only here is the engine shut down; stop merely halts speech.
        runCatching { tts?.shutdown() }
        tts = null
        ttsReady = false
    }

    /** 2.5 s ringtone preview, no TTS. */
    fun previewRingtone(name: String) {
        stopInternal()
        mode = Mode.Idle
        // Earlier audio is already stopped, so previewing "Silent" leaves the device quiet.
        if (name == "Silent") return
        requestFocus(AudioManager.STREAM_RING)
        val uri = PushRegistrar.callRingtoneUri(context, name)
            ?: (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        // Held outside runCatching so that a player which failed after construction can still be
        // released.
        var created: MediaPlayer? = null
        val ok = runCatching {
            val mp = MediaPlayer().also { created = it }
            mp.setDataSource(context, uri)
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            mp.isLooping = false
            mp.setVolume(1f, 1f)
            mp.prepare()
            mp.start()
            player = mp
            true
        }.getOrElse { false }
        // This fallback Ringtone gets no audio attributes and no looping; the 2.5 s stop below
        // still ends it.
        if (!ok) {
            runCatching { created?.release() }
            runCatching {
                RingtoneManager.getRingtone(context, uri)?.also {
                    it.play()
                    ringtone = it
                }
            }
        }
        // Calls stopInternal after 2500 ms; mode is already Idle, so nothing else changes.
        handler.postDelayed(previewStop, 2500L)
    }

    /**
     * Every 3000 ms it starts a 2000 ms tone, which leaves 1000 ms of silence. Rescheduling ends
     * once mode is no longer Outgoing.
     */
    private val ringbackTick = object : Runnable {
        override fun run() {
            if (mode != Mode.Outgoing) return
            runCatching {
                toneGen?.startTone(ToneGenerator.TONE_SUP_RINGTONE, RINGBACK_TONE_MS)
            }
            handler.postDelayed(this, RINGBACK_CYCLE_MS.toLong())
        }
    }

    /**
     * Plays the stored URI at 0.7 volume only if the ring is still incoming, TTS is not speaking
     * and neither player is playing.
     */
    private val ttsFallbackTick = Runnable {
        if (mode != Mode.Incoming || ttsSpeaking) return@Runnable
        val p = player
        if (p?.isPlaying == true) return@Runnable
        if (ringtone?.isPlaying == true) return@Runnable
        val uri = ttsFallbackUri ?: return@Runnable
        Log.w(TAG, "TTS ring silent — fallback ringtone (in-chat / OEM)")
        playLooping(uri, AudioAttributes.USAGE_NOTIFICATION_RINGTONE, 0.7f)
    }

    /**
     * This parameter shadows the mode field; inside this method it is the vibrate preference
     * string.
     */
    private fun startVibrate(mode: String) {
        val vm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        } ?: return
        vibrator = vm
        // Each pattern starts with a 0 ms delay and then alternates on and off times. Repeat index
        // 0 loops the whole pattern, for example "Short" gives 200 on, 100 off, 200 on, then
        // repeats. Any other value gets 1000 ms pulses with 500 ms gaps.
        val pattern = when (mode) {
            "Short" -> longArrayOf(0, 200, 100, 200)
            "Long" -> longArrayOf(0, 1000, 400, 1000, 400, 1000)
            else -> longArrayOf(0, 1000, 500, 1000, 500, 1000)
        }
        runCatching { vm.vibrate(VibrationEffect.createWaveform(pattern, 0)) }
    }

    /**
     * Tries MediaPlayer first and RingtoneManager second. A null URI plays nothing.
     */
    private fun playLooping(uri: Uri?, usage: Int, volume: Float) {
        if (uri == null) return
        var created: MediaPlayer? = null
        val mediaOk = runCatching {
            val mp = MediaPlayer().also { created = it }
            mp.setDataSource(context, uri)
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(usage)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            mp.isLooping = true
            mp.setVolume(volume, volume)
            mp.prepare()
            mp.start()
            // Assigned only after start succeeds, so a failed attempt leaves the previous player
            // reference unchanged.
            player = mp
        }.isSuccess
        if (!mediaOk) {
            runCatching { created?.release() }
            runCatching {
                RingtoneManager.getRingtone(context, uri)?.also {
                    // Below API P the Ringtone plays once, with its default attributes and no
                    // loop.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        it.audioAttributes = AudioAttributes.Builder()
                            .setUsage(usage)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                        it.isLooping = true
                    }
                    it.play()
                    ringtone = it
                }
            }.onFailure { e -> Log.w(TAG, "Ringtone play failed: ${e.message}") }
        }
    }

    private fun startTtsLoop(text: String): Boolean {
        ttsText = text
        if (tts == null) {
            tts = TextToSpeech(context) { status ->
                ttsReady = status == TextToSpeech.SUCCESS
                if (ttsReady && mode == Mode.Incoming) speakTtsOnce()
                else if (!ttsReady) Log.w(TAG, "TTS init failed — fallback ringtone")
            }
        }
        // If the engine is already initialised, the line is spoken now; otherwise the init
        // callback above speaks it.
        if (ttsReady) speakTtsOnce()
        return true
    }

    private fun speakTtsOnce() {
        val line = ttsText ?: return
        val engine = tts ?: return
        if (mode != Mode.Incoming) return
        runCatching {
            engine.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    ttsSpeaking = true
                    // Once speech actually begins, any pending ringtone fallback is dropped.
                    cancelTtsRingtoneFallback()
                }
                override fun onDone(utteranceId: String?) { ttsSpeaking = false }
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) { ttsSpeaking = false }
            })
            // QUEUE_FLUSH discards anything already queued, so the line is spoken once per call to
            // this method.
            val res = engine.speak(line, TextToSpeech.QUEUE_FLUSH, null, "gl-call-ring")
            // Marked as speaking as soon as the request is accepted, before onStart fires, so the
            // fallback tick holds off.
            ttsSpeaking = res == TextToSpeech.SUCCESS
        }.onFailure { e -> Log.w(TAG, "TTS speak failed: ${e.message}") }
    }

    private fun scheduleTtsRingtoneFallback(uri: Uri?) {
        // Replaces any pending fallback, so at most one fallback tick is ever queued.
        cancelTtsRingtoneFallback()
        if (uri == null) return
        ttsFallbackUri = uri
        handler.postDelayed(ttsFallbackTick, TTS_FALLBACK_MS)
    }

    private fun cancelTtsRingtoneFallback() {
        handler.removeCallbacks(ttsFallbackTick)
        ttsFallbackUri = null
    }

    /**
     * Deprecated request with a null listener, so a later loss of focus is not observed.
     */
    private fun requestFocus(stream: Int) {
        val am = context.getSystemService(AudioManager::class.java) ?: return
        runCatching {
            @Suppress("DEPRECATION")
            am.requestAudioFocus(null, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            focusRequested = true
        }
    }

    /** Raises the ring stream if the user muted it. */
    private fun ensureAudibleRingStream() {
        val am = context.getSystemService(AudioManager::class.java) ?: return
        runCatching {
            val current = am.getStreamVolume(AudioManager.STREAM_RING)
            val max = am.getStreamMaxVolume(AudioManager.STREAM_RING)
            // Only a muted stream is raised. For example, max 7 gives 4.2, truncated to 4, while
            // max 1 gives 0.6, truncated to 0 and then raised to 1. Flags 0 means no volume UI is
            // shown.
            if (current <= 0 && max > 0) {
                // ~60% of max, at least 1.
                val target = (max * 0.6f).toInt().coerceAtLeast(1)
                am.setStreamVolume(AudioManager.STREAM_RING, target, 0)
                Log.i(TAG, "STREAM_RING was 0 → raised to $target/$max for call bell")
            }
            // The silent ringer mode is only logged, never changed.
            if (am.ringerMode == AudioManager.RINGER_MODE_SILENT) {
                Log.w(TAG, "phone RINGER_MODE_SILENT — media fallback may apply")
            }
        }
    }

    private fun abandonFocus() {
        if (!focusRequested) return
        val am = context.getSystemService(AudioManager::class.java) ?: return
        runCatching { am.abandonAudioFocus(null) }
        focusRequested = false
    }

    /**
     * Scheduled runnables are cancelled first, so none fires on released objects. Each release
     * sits in its own runCatching so one failure does not skip the rest. ttsText is cleared so a
     * late init callback has nothing to speak.
     */
    private fun stopInternal() {
        cancelTtsRingtoneFallback()
        handler.removeCallbacks(ringbackTick)
        handler.removeCallbacks(previewStop)
        runCatching { toneGen?.stopTone() }
        runCatching { toneGen?.release() }
        toneGen = null
        runCatching { player?.stop() }
        runCatching { player?.release() }
        player = null
        runCatching { ringtone?.stop() }
        ringtone = null
        runCatching { vibrator?.cancel() }
        vibrator = null
        ttsSpeaking = false
        ttsText = null
        runCatching { tts?.stop() }
        abandonFocus()
    }

    companion object {
        private const val TAG = "CallRingPlayer"
        /** Caller ringback: tone length and full cycle length. */
        private const val RINGBACK_TONE_MS = 2000
        private const val RINGBACK_CYCLE_MS = 3000
        /** Grace period before playing the ringtone over a silent TTS line. */
        private const val TTS_FALLBACK_MS = 900L
    }
}
