package com.qualeno.messenger.ui.voice

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import com.qualeno.messenger.data.MediaGallerySaver
import com.qualeno.messenger.data.SavedMediaKind
import com.qualeno.messenger.ui.stickers.applyVoicePlaybackSpeed
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.sin

private fun seekToMs(
    durationMs: Int,
    player: MediaPlayer?,
    setPositionMs: (Int) -> Unit,
    isPlaying: Boolean,
    setPlaying: (Boolean) -> Unit,
    playbackSpeed: Float,
    setSpeedWarning: (String?) -> Unit,
    targetMs: Int,
    keepPlaying: Boolean = false
) {
    // With an unknown duration only the lower bound applies, so a seek past the end goes to the
    // player unclamped.
    val clamped = if (durationMs > 0) targetMs.coerceIn(0, durationMs) else targetMs.coerceAtLeast(0)
    val mp = player ?: return
    try {
        mp.seekTo(clamped)
        setPositionMs(clamped)
        // Resumes only a paused player; speed is reapplied first because start may not keep it.
        if (keepPlaying && !isPlaying) {
            setSpeedWarning(
                if (!applyVoicePlaybackSpeed(mp, playbackSpeed)) "This device may ignore speed changes" else null
            )
            mp.start()
            setPlaying(true)
        }
    } catch (_: Exception) {
    }
}

private fun seekToFraction(
    durationMs: Int,
    player: MediaPlayer?,
    setPositionMs: (Int) -> Unit,
    isPlaying: Boolean,
    setPlaying: (Boolean) -> Unit,
    playbackSpeed: Float,
    setSpeedWarning: (String?) -> Unit,
    fraction: Float,
    keepPlaying: Boolean = false
) {
    if (durationMs <= 0) return
    // For example, 60000 ms at fraction 0.25 seeks to 15000; fractions outside 0..1 are clamped.
    val target = (durationMs * fraction.coerceIn(0f, 1f)).toInt()
    seekToMs(durationMs, player, setPositionMs, isPlaying, setPlaying, playbackSpeed, setSpeedWarning, target, keepPlaying)
}

private fun skipBy(
    player: MediaPlayer?,
    durationMs: Int,
    positionMs: () -> Int,
    isPlaying: Boolean,
    setPlaying: (Boolean) -> Unit,
    playbackSpeed: Float,
    setSpeedWarning: (String?) -> Unit,
    setPositionMs: (Int) -> Unit,
    setProgress: (Float) -> Unit,
    deltaMs: Int
) {
    if (player == null || durationMs <= 0) return
    seekToMs(
        durationMs = durationMs,
        player = player,
        setPositionMs = setPositionMs,
        isPlaying = isPlaying,
        setPlaying = setPlaying,
        playbackSpeed = playbackSpeed,
        setSpeedWarning = setSpeedWarning,
        targetMs = positionMs() + deltaMs,
        keepPlaying = isPlaying
    )
    // Progress follows the position as it is after the seek.
    setProgress((positionMs().toFloat() / durationMs.toFloat()).coerceIn(0f, 1f))
}

private fun toggle(
    snackbarScope: CoroutineScope,
    context: Context,
    playUrl: String,
    useMusicAudioAttributes: Boolean,
    onDurationKnown: ((Long) -> Unit)?,
    externalPaused: Boolean,
    isPlaying: Boolean,
    setPlaying: (Boolean) -> Unit,
    setFailed: (Boolean) -> Unit,
    player: MediaPlayer?,
    setPlayer: (MediaPlayer?) -> Unit,
    positionMs: Int,
    setPositionMs: (Int) -> Unit,
    setDurationMs: (Int) -> Unit,
    durationMs: () -> Int,
    setPreparing: (Boolean) -> Unit,
    setSpeedWarning: (String?) -> Unit,
    playbackSpeed: () -> Float
) {
    try {
        // Each toggle clears an earlier failure before trying again.
        setFailed(false)
        if (isPlaying) {
            player?.pause()
            setPlaying(false)
            return
        }
        if (player != null) {
            // Near or at the end: start again from the beginning.
            if (durationMs() > 0 && positionMs >= durationMs() - 80) {
                try {
                    player.seekTo(0)
                    setPositionMs(0)
                } catch (_: Exception) {
                }
            }
            setSpeedWarning(
                if (!applyVoicePlaybackSpeed(player, playbackSpeed())) "This device may ignore speed changes" else null
            )
            player.start()
            setPlaying(true)
            return
        }
        setPreparing(true)
        setFailed(false)
        setSpeedWarning(null)
        val resolveContext = context
        val resolveUrl = playUrl
        snackbarScope.launch {
            // Only the path lookup runs on the IO dispatcher; the player is built on the scope's
            // own dispatcher.
            val path = withContext(Dispatchers.IO) { resolveVoicePlayPath(resolveContext, resolveUrl) }
            if (path == null || path.isBlank()) {
                setPreparing(false)
                setFailed(true)
                return@launch
            }
            try {
                val mp = MediaPlayer().apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(
                                if (useMusicAudioAttributes) AudioAttributes.CONTENT_TYPE_MUSIC
                                else AudioAttributes.CONTENT_TYPE_SPEECH
                            )
                            .build()
                    )
                    setDataSource(path)
                    setOnCompletionListener {
                        setPlaying(false)
                        setPreparing(false)
                        // Takes the larger of the stored and the player's duration, so the
                        // position lands on the end and the next toggle rewinds instead of
                        // resuming there.
                        val d = durationMs().coerceAtLeast(duration.coerceAtLeast(0))
                        setPositionMs(d)
                        setDurationMs(d)
                    }
                    setOnPreparedListener {
                        setPreparing(false)
                        if (duration > 0) {
                            setDurationMs(duration)
                            onDurationKnown?.invoke(duration.toLong())
                        }
                        setSpeedWarning(
                            if (!applyVoicePlaybackSpeed(this, playbackSpeed())) "This device may ignore speed changes" else null
                        )
                        // This value is captured when toggle was called, not when preparation
                        // finishes.
                        if (externalPaused) {
                            setPlaying(false)
                        } else {
                            start()
                            setPlaying(true)
                        }
                    }
                    // Returning true marks the error as handled, so the completion listener is not
                    // run as well; the released player is cleared so the next toggle prepares a
                    // new one.
                    setOnErrorListener { _, _, _ ->
                        setPlaying(false)
                        setPreparing(false)
                        setFailed(true)
                        try {
                            release()
                        } catch (_: Exception) {
                        }
                        setPlayer(null)
                        true
                    }
                    prepareAsync()
                }
                setPlayer(mp)
            } catch (_: Exception) {
                setPreparing(false)
                setPlaying(false)
                setFailed(true)
            }
        }
    } catch (_: Exception) {
        setPreparing(false)
        setPlaying(false)
        setFailed(true)
    }
}

private fun formatVoiceTime(ms: Int): String {
    // Division truncates, so 65400 ms shows as 1:05 and negative values show as 0:00.
    val s = (ms / 1000).coerceAtLeast(0)
    val m = s / 60
    val r = s % 60
    return String.format("%d:%02d", m, r)
}

/**
 * Shows the position alone while the duration is still unknown.
 */
private fun formatVoiceTimePair(positionMs: Int, durationMs: Int): String =
    if (durationMs > 0) "${formatVoiceTime(positionMs)} / ${formatVoiceTime(durationMs)}"
    else formatVoiceTime(positionMs)

private suspend fun resolveVoicePlayPath(context: Context, url: String): String? {
    if (url.isBlank()) return null
    return when {
        url.startsWith("file:", ignoreCase = true) -> {
            val p = Uri.parse(url).path
            if (p != null && File(p).exists() && File(p).length() > 0L) p else null
        }
        url.startsWith("/") && File(url).isFile && File(url).length() > 0L -> url
        else -> {
            // Query stripped, last path segment kept: "/a/note.ogg?x=1" gives "note.ogg"; names
            // without a dot or outside 3..120 characters fall back to "voice.m4a".
            val name = url.substringBefore('?').substringAfterLast('/')
                .takeIf { it.contains('.') && it.length in 3..120 }
                ?: "voice.m4a"
            val fileName = if (name.endsWith(".bin", ignoreCase = true)) "voice.m4a" else name
            MediaGallerySaver.cacheForPlayback(
                context = context,
                uriString = url,
                displayName = fileName,
                kind = SavedMediaKind.Document
            )?.takeIf { it.exists() && it.length() > 0L }?.absolutePath
        }
    }
}

/**
 * The same seed and bar count always give the same bars, each in 0.15..1.
 */
private fun syntheticWaveform(seed: String, bars: Int): List<Float> {
    var h = seed.hashCode()
    val out = ArrayList<Float>(bars)
    repeat(bars) { i ->
        h = h * 31 + i * 17
        // abs keeps the remainder non-negative after h wraps negative, so amp stays in 0.25..0.999
        // before the wobble of up to 0.15 either way.
        val amp = (abs(h % 1000) / 1000f) * 0.75f + 0.25f
        val wobble = sin(i * 0.7).toFloat() * 0.15f
        out.add((amp + wobble).coerceIn(0.15f, 1f))
    }
    return out
}
