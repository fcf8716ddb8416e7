/*
 * Plays a voice note or music clip in a chat row through an Android MediaPlayer that is created
 * only when playback is first requested. VoiceNotePlayer keeps its playback state in remembered
 * Compose state, mostly keyed on the resolved URL. Effects poll the position, reapply speed,
 * honour an external pause and report play-state changes, while tap, drag, slider and skip
 * controls all go through its local seek and toggle functions. The top-level seek, skip and toggle
 * functions do similar work through getter and setter lambdas, and the MutableState overloads and
 * small accessors after them let holders of the same state objects read and write it. The drawn
 * waveform comes from a pseudo-random bar list seeded by the URL, not from the audio.
 */
package com.qualeno.messenger.ui.voice

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.MediaGallerySaver
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.SavedMediaKind
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.ui.stickers.VoicePlaybackSpeedChip
import com.qualeno.messenger.ui.stickers.applyVoicePlaybackSpeed
import com.qualeno.messenger.ui.stickers.normalizeVoiceSpeed
import com.qualeno.messenger.ui.stickers.voiceSpeedLabel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * Renders one of three layouts. A blank url gives a static notice, autoLoad false gives a
 * tap-to-download row, and anything else gives the full player. durationMs is only a starting hint
 * until the player reports its own duration. onDurationKnown can fire many times, once per 40 ms
 * poll while a positive duration is readable. onPlayingChanged fires on the first composition and
 * on every change of playing.
 */
@Composable
fun VoiceNotePlayer(
    url: String,
    durationMs: Long?,
    autoLoad: Boolean = true,
    onRequestDownload: (() -> Unit)? = null,
    externalPaused: Boolean = false,
    useMusicAudioAttributes: Boolean = false,
    onDurationKnown: ((Long) -> Unit)? = null,
    onPlayingChanged: ((Boolean) -> Unit)? = null,
) {
    // Returns before any state, effect or player is created, so a blank URL leaves nothing to
    // release.
    if (url.isBlank()) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(
                "No voice audio",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                "This message has no playable recording.",
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        return
    }

    // No player is built in this branch. A tap only calls onRequestDownload, and the caller has to
    // recompose with autoLoad true to get playback. The hint is shown in whole seconds by integer
    // division, so 61500 ms reads as 61s.
    if (!autoLoad) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                    RoundedCornerShape(20.dp),
                )
                .clickable { onRequestDownload?.invoke() }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    "Tap to download voice note",
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    if (durationMs == null) {
                        "Scrub and speed unlock after download"
                    } else {
                        "Ready when downloaded · ${durationMs / 1000}s"
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        return
    }

    // The context is used both for the settings store and as the MediaPlayer data-source context
    // in toggle.
    val context = LocalContext.current
    val prefs = remember { SettingsPrefs(context) }
    val scope = rememberCoroutineScope()
    // When the helper returns null the raw url is played as given. Most state below is keyed on
    // this resolved value, so a different URL starts from fresh state.
    val resolvedUrl = MediaUrlHelper.absolute(url) ?: url

    val playingState = remember(resolvedUrl) { mutableStateOf(false) }
    var playing by playingState
    val loadingState = remember(resolvedUrl) { mutableStateOf(false) }
    var loading by loadingState
    val failedState = remember(resolvedUrl) { mutableStateOf(false) }
    var failed by failedState
    val playerState = remember(resolvedUrl) { mutableStateOf<MediaPlayer?>(null) }
    var player by playerState
    // Not keyed on the URL, so a speed picked for one note carries over to the next. The first
    // value comes from the saved preference, passed through normalizeVoiceSpeed.
    val speedState = remember { mutableFloatStateOf(normalizeVoiceSpeed(prefs.voicePlaybackSpeed)) }
    var speed by speedState
    val positionState = remember(resolvedUrl) { mutableIntStateOf(0) }
    var positionMs by positionState
    val durationState = remember(resolvedUrl) {
        // A null hint becomes 0 and a negative one is clamped to 0. Zero means the duration is
        // unknown, which disables seeking and the slider.
        mutableIntStateOf((durationMs ?: 0L).toInt().coerceAtLeast(0))
    }
    var durationActual by durationState
    val scrubbingState = remember(resolvedUrl) { mutableStateOf(false) }
    var scrubbing by scrubbingState
    val scrubFracState = remember(resolvedUrl) { mutableFloatStateOf(0f) }
    var scrubFrac by scrubFracState
    val speedWarnState = remember(resolvedUrl) { mutableStateOf<String?>(null) }
    var speedWarn by speedWarnState
    // Not keyed on the URL, like speed. It holds the short confirmation text shown after a speed
    // change.
    var speedFlash by remember { mutableStateOf<String?>(null) }

    // Keyed on resolvedUrl, so the player is released both when the URL changes and when this
    // leaves composition. The disposer holds the state from the composition where the
    // effect started, so it releases the previous URL's player. Errors from release are ignored.
    DisposableEffect(resolvedUrl) {
        VoicePlayerDisposable(playerState, playingState, loadingState)
    }

    // The speed confirmation disappears after a short moment.
    LaunchedEffect(speedFlash) {
        if (speedFlash != null) {
            // The effect is keyed on speedFlash, so setting a new message cancels the pending
            // delay and restarts the 1200 ms timer.
            delay(1200)
            speedFlash = null
        }
    }

    // Polls the player position while playing and not scrubbing.
    LaunchedEffect(playing, player, scrubbing) {
        // The effect restarts whenever playing, player or scrubbing changes. Scrubbing stops the
        // loop, so polling cannot overwrite the preview position while the user drags. Each pass
        // waits 40 ms, which is about 25 updates a second.
        while (playing && !scrubbing) {
            val p = player
            if (p != null) {
                try {
                    // max keeps a negative report from reaching the UI. Exceptions from a player
                    // in an unusable state are swallowed, and the loop simply tries again on the
                    // next tick.
                    positionMs = max(p.currentPosition, 0)
                    val d = p.duration
                    if (d > 0) {
                        durationActual = d
                        onDurationKnown?.invoke(d.toLong())
                    }
                } catch (_: Exception) {
                }
            }
            delay(40)
        }
    }

    // Runs when speed changes or a new player is stored, so a freshly prepared player also gets
    // the current speed. The helper's Boolean result alone decides whether the warning is shown or
    // cleared.
    LaunchedEffect(speed, player) {
        val p = player
        if (p != null) {
            val supported = applyVoicePlaybackSpeed(p, speed)
            speedWarn = if (supported) null else "This device may ignore speed changes"
        }
    }

    // Only pauses the player. Setting externalPaused back to false does not resume playback, which
    // waits for the next toggle.
    LaunchedEffect(externalPaused, player) {
        if (externalPaused && playing) {
            try {
                player?.pause()
            } catch (_: Exception) {
            }
            playing = false
        }
    }

    // Also runs once on the first composition with false, so callers always receive an initial
    // value.
    LaunchedEffect(playing) {
        onPlayingChanged?.invoke(playing)
    }

    // With a known duration the target is clamped to it, so 12000 with a 10000 ms duration seeks
    // to 10000. Without one, only negatives are clamped, so -3000 becomes 0. With no player it
    // returns and leaves positionMs unchanged. resume starts playback only when the player is not
    // already playing, and the speed is applied before start.
    fun seekToMs(ms: Int, resume: Boolean) {
        val p = player ?: return
        val target = if (durationActual > 0) ms.coerceIn(0, durationActual) else ms.coerceAtLeast(0)
        try {
            p.seekTo(target)
            positionMs = target
            if (resume && !p.isPlaying) {
                val supported = applyVoicePlaybackSpeed(p, speed)
                speedWarn = if (supported) null else "This device may ignore speed changes"
                p.start()
                playing = true
            }
        } catch (_: Exception) {
        }
    }

    fun seekToFraction(fraction: Float, resume: Boolean) {
        // The fraction is clamped to 0..1 before scaling, so 0.25 of 8000 ms seeks to 2000. With
        // an unknown duration the target is 0.
        seekToMs((fraction.coerceIn(0f, 1f) * durationActual).toInt(), resume)
    }

    fun skipBy(deltaMs: Int) {
        // Playback continues only if it was already running. positionMs is read again after the
        // seek, because seekToMs writes it synchronously. For example, position 3000, +5000 and
        // duration 6000 clamp to 6000, which makes scrubFrac 1.0.
        seekToMs(positionMs + deltaMs, playing)
        if (durationActual > 0) {
            scrubFrac = (positionMs.toFloat() / durationActual).coerceIn(0f, 1f)
        }
    }

    // Pauses or resumes an existing player, otherwise prepares a new one and starts it.
    fun toggle() {
        // An exception while pausing or starting an existing player marks the note failed and
        // shows it as stopped.
        val p = player
        if (p != null) {
            try {
                if (playing) {
                    p.pause()
                    playing = false
                } else {
                    val supported = applyVoicePlaybackSpeed(p, speed)
                    speedWarn = if (supported) null else "This device may ignore speed changes"
                    p.start()
                    playing = true
                }
            } catch (_: Exception) {
                failed = true
                playing = false
            }
            return
        }
        // Prevents a second tap during preparation from building a second player.
        if (loading) return
        failed = false
        loading = true
        // pending holds the player as soon as it is constructed, so a failure in setup or
        // prepare() can still release it. The blocking prepare() runs on the IO dispatcher, and
        // the state writes after withContext happen back in the composition's scope.
        scope.launch {
            var pending: MediaPlayer? = null
            val created = try {
                withContext(Dispatchers.IO) {
                    MediaPlayer().also { pending = it }.apply {
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(
                                    if (useMusicAudioAttributes) {
                                        AudioAttributes.CONTENT_TYPE_MUSIC
                                    } else {
                                        AudioAttributes.CONTENT_TYPE_SPEECH
                                    },
                                )
                                .build(),
                        )
                        setDataSource(context, Uri.parse(resolvedUrl))
                        prepare()
                    }
                }
            } catch (_: Exception) {
                try {
                    pending?.release()
                } catch (_: Exception) {
                }
                null
            }
            // Cleared on both success and failure, so the spinner never stays up.
            loading = false
            if (created == null) {
                failed = true
                return@launch
            }
            // The player is stored before it starts, so the polling, speed and external-pause
            // effects pick it up.
            player = created
            val d = created.duration
            if (d > 0) {
                durationActual = d
                onDurationKnown?.invoke(d.toLong())
            }
            // On completion the player is kept and the position returns to 0. The next tap then
            // replays from the start without preparing again.
            created.setOnCompletionListener {
                playing = false
                positionMs = 0
            }
            // When paused from outside, the prepared player is kept but not started. A later
            // toggle starts it.
            if (externalPaused) return@launch
            try {
                // Resumes from a previously recorded position when there is one. Retry resets this
                // to 0 first.
                if (positionMs > 0) created.seekTo(positionMs)
                val supported = applyVoicePlaybackSpeed(created, speed)
                speedWarn = if (supported) null else "This device may ignore speed changes"
                created.start()
                playing = true
            } catch (_: Exception) {
                failed = true
                playing = false
            }
        }
    }

    // Progress comes from the drag fraction while scrubbing. Otherwise it is position over
    // duration, so 4500 of 9000 gives 0.5. It stays 0 until a duration is known.
    val clampedProgress = when {
        scrubbing -> scrubFrac
        durationActual > 0 -> (positionMs.toFloat() / durationActual.toFloat()).coerceIn(0f, 1f)
        else -> 0f
    }
    val primary = MaterialTheme.colorScheme.primary
    val idle = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)
    // The same URL always gives the same 40 bars, so the shape is stable across recompositions but
    // says nothing about the audio.
    val waveformBars = remember(resolvedUrl) { syntheticWaveform(resolvedUrl, 40) }
    val shownPositionMs = if (scrubbing && durationActual > 0) {
        (scrubFrac * durationActual).toInt()
    } else {
        positionMs
    }
    // For example, a 9000 ms duration with 4500 shown leaves 4500. It is clamped at 0 and is 0
    // when the duration is unknown.
    val remainingMs = if (durationActual > 0) (durationActual - shownPositionMs).coerceAtLeast(0) else 0
    // The slider appears once there is any sign of playback, but further down it is enabled only
    // when a duration is known and nothing is loading.
    val showSlider = durationActual > 0 || playing || positionMs > 0 || scrubbing

    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .semantics {
                // The same label covers the whole row, chosen by the music flag.
                contentDescription = if (useMusicAudioAttributes) "Music status" else "Voice note"
            },
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (useMusicAudioAttributes) Icons.Filled.PlayArrow else Icons.Filled.Mic,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            Spacer(Modifier.width(8.dp))
            // Taps are ignored while loading, which backs up the loading guard inside toggle.
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary)
                    .clickable(enabled = !loading) { toggle() },
                contentAlignment = Alignment.Center,
            ) {
                // Loading takes precedence over the pause icon, so a spinner shows even if playing
                // is true.
                when {
                    loading -> CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                    playing -> Icon(
                        Icons.Filled.Pause,
                        contentDescription = "Pause voice note",
                        modifier = Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                    else -> Icon(
                        Icons.Filled.PlayArrow,
                        contentDescription = "Play voice note",
                        modifier = Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                // A failure replaces the whole waveform, slider and time area until Retry or
                // Dismiss.
                if (failed) {
                    Column {
                        Text(
                            "Can't play this voice note",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        Text(
                            "Check the network, then retry. Scrub and speed unlock after it loads.",
                            modifier = Modifier.padding(top = 2.dp),
                            color = MaterialTheme.colorScheme.error.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Retry clears the position and messages, then calls toggle. If a
                            // player is still stored, toggle retries pause or start on it rather
                            // than building a new one.
                            TextButton(
                                onClick = {
                                    positionMs = 0
                                    scrubFrac = 0f
                                    speedWarn = null
                                    speedFlash = null
                                    toggle()
                                },
                                modifier = Modifier.padding(top = 0.dp),
                                enabled = !loading,
                            ) {
                                Text(if (loading) "Loading…" else "Retry play")
                            }
                            // Dismiss only clears the failure and messages. The stored player and
                            // position are left as they are.
                            TextButton(
                                onClick = {
                                    failed = false
                                    speedWarn = null
                                    speedFlash = null
                                },
                                enabled = !loading,
                            ) {
                                Text("Dismiss")
                            }
                        }
                    }
                } else {
                    if (loading) {
                        Row(
                            Modifier.padding(bottom = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                strokeWidth = 2.dp,
                            )
                            Text(
                                "Loading audio…",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // The canvas is dimmed while loading. Both pointerInput blocks are keyed on
                    // the URL, duration and loading flag, so their gesture handlers are rebuilt
                    // with the current values whenever any of these change.
                    Canvas(
                        Modifier
                            .fillMaxWidth()
                            .height(32.dp)
                            .alpha(if (loading) 0.45f else 1f)
                            .semantics { contentDescription = "Voice waveform" }
                            .pointerInput(resolvedUrl, durationActual, loading) {
                                // Before a duration and player exist, tapping the waveform acts as
                                // play; otherwise it seeks to the tapped fraction.
                                detectTapGestures(
                                    onTap = ScrubTapHandler(
                                        this, loadingState, durationState, scope, failedState, playingState,
                                        playerState, positionState, speedState, speedWarnState,
                                        useMusicAudioAttributes, context, resolvedUrl, onDurationKnown,
                                        externalPaused, scrubFracState,
                                    ),
                                )
                            }
                            .pointerInput(resolvedUrl, durationActual, loading) {
                                // The drag callbacks receive the same scrubbing, fraction and
                                // playback state objects that the slider and the polling effect
                                // use.
                                detectHorizontalDragGestures(
                                    onDragStart = ScrubDragStart(
                                        this, loadingState, durationState, scrubbingState, scrubFracState,
                                    ),
                                    onDragEnd = ScrubDragEnd(
                                        scrubbingState, scrubFracState, playingState, durationState, playerState,
                                        positionState, speedState, speedWarnState,
                                    ),
                                    onDragCancel = ScrubDragCancel(scrubbingState),
                                    onHorizontalDrag = ScrubDragHandler(this, scrubbingState, scrubFracState),
                                )
                            },
                    ) {
                        val bars = waveformBars
                        // Taking at least 1 avoids a division by zero for an empty bar list. Each
                        // bar gets an equal share of the width left after the gaps, with a 1.5 px
                        // minimum. For example, 400 px wide with 2 px gaps and 40 bars gives (400
                        // - 78) / 40 = 8.05 px.
                        val n = bars.size.coerceAtLeast(1)
                        val gap = 2.dp.toPx()
                        val barW = ((size.width - gap * (n - 1)) / n).coerceAtLeast(1.5f)
                        bars.forEachIndexed { i, v ->
                            val h = (size.height * (0.2f + 0.8f * v)).coerceAtMost(size.height)
                            val top = (size.height - h) / 2f
                            // A bar is coloured once its start fraction i / n reaches the
                            // progress. At 0.5 with 40 bars, bars 0 through 20 are coloured. Bar 0
                            // is coloured even at zero progress.
                            val color = if (i.toFloat() / n <= clampedProgress) primary else idle
                            drawRoundRect(
                                color = color,
                                topLeft = Offset(i * (barW + gap), top),
                                size = Size(barW, h),
                                cornerRadius = CornerRadius(barW / 2f, barW / 2f),
                            )
                        }
                        // The playhead is a 3 px line with a filled dot, placed at the same
                        // progress fraction as the bar colouring and kept inside the canvas.
                        val cx = (clampedProgress * size.width).coerceIn(0f, size.width)
                        drawRoundRect(
                            color = primary,
                            topLeft = Offset(cx - 1.5f, 0f),
                            size = Size(3f, size.height),
                            cornerRadius = CornerRadius(1.5f, 1.5f),
                        )
                        drawCircle(
                            color = primary,
                            radius = 5.dp.toPx(),
                            center = Offset(cx, size.height / 2f),
                        )
                        drawCircle(
                            color = Color.White,
                            radius = 2.5.dp.toPx(),
                            center = Offset(cx, size.height / 2f),
                        )
                    }
                    if (showSlider) {
                        // Dragging sets scrubbing, which stops the polling loop and lets the
                        // preview drive progress. On release it seeks only when the duration is
                        // known and resumes only if the note was playing. scrubbing is cleared in
                        // every case, which restarts polling.
                        Slider(
                            value = clampedProgress,
                            onValueChange = {
                                scrubbing = true
                                scrubFrac = it
                            },
                            onValueChangeFinished = {
                                if (durationActual > 0) {
                                    seekToFraction(scrubFrac, playing)
                                }
                                scrubbing = false
                            },
                            enabled = durationActual > 0 && !loading,
                            colors = SliderDefaults.colors(
                                thumbColor = primary,
                                activeTrackColor = primary.copy(alpha = 0.55f),
                                inactiveTrackColor = idle,
                            ),
                            modifier = Modifier
                        .fillMaxWidth()
                        .height(20.dp)
                        .semantics { contentDescription = "Seek" },
                        )
                    } else if (!loading && !failed) {
                        Text(
                            "Play to enable scrub · speed unlocks when audio loads",
                            modifier = Modifier.padding(top = 2.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.65f),
                            fontSize = 10.sp,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Row(
                        Modifier.fillMaxWidth().padding(top = 2.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Precedence is loading, then a scrub preview, then an idle note at its
                        // start showing its total length, then position over duration.
                        val timeLabel = when {
                            loading -> "Loading…"
                            scrubbing && durationActual > 0 ->
                                "Seek " + formatVoiceTimePair(shownPositionMs, durationActual)
                            !playing && positionMs <= 0 ->
                                if (durationActual > 0) formatVoiceTime(durationActual) else "0:00"
                            else -> formatVoiceTimePair(shownPositionMs, durationActual)
                        }
                        Text(
                            timeLabel,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        // Remaining time and speed appear only after playback has started or
                        // moved, and only with a known duration.
                        if (durationActual > 0 && (playing || positionMs > 0 || scrubbing)) {
                            Text(
                                "−${formatVoiceTime(remainingMs)} · ${voiceSpeedLabel(speed)}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                                fontSize = 11.sp,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // The speed confirmation is hidden while a speed warning is up, so the two
                    // never show together.
                    if (speedWarn == null) {
                        speedFlash?.let {
                            Text(
                                it,
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 10.sp,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    speedWarn?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.tertiary,
                            fontSize = 10.sp,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            Spacer(Modifier.width(4.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The lambda normalizes the new speed and applies it right away to an existing
                // player. The speed effect then applies it again after recomposition. When the
                // device reports no support, the confirmation is dropped and only the warning
                // stays. The trailing argument turns the chip off while loading or failed.
                VoicePlaybackSpeedChip(
                    speed,
                    prefs,
                    { newSpeed: Float ->
                        speed = normalizeVoiceSpeed(newSpeed)
                        speedFlash = "Speed " + voiceSpeedLabel(speed)
                        val p = player
                        if (p != null) {
                            val supported = applyVoicePlaybackSpeed(p, speed)
                            speedWarn = if (supported) null else "This device may ignore speed changes"
                            if (!supported) {
                                speedFlash = null
                            }
                        }
                    },
                    !(loading || failed),
                )
                // The skip and restart controls need a prepared player and a known duration,
                // because seekToMs does nothing without a player.
                if (durationActual > 0 && player != null && !loading) {
                    Row(
                        Modifier.padding(top = 2.dp),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Text(
                            "−5",
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .clickable { skipBy(-5000) }
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            color = primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Icon(
                            Icons.Filled.Replay,
                            contentDescription = "Restart",
                            modifier = Modifier
                                .size(18.dp)
                                .clickable {
                                    // Restarts from 0 and keeps the current playing state. The
                                    // scrub fraction is reset so the preview matches.
                                    seekToMs(0, playing)
                                    scrubFrac = 0f
                                },
                            tint = primary,
                        )
                        Text(
                            "+5",
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .clickable { skipBy(5000) }
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            color = primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                } else if (loading) {
                    Text(
                        "Loading…",
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * Truncates to whole seconds and clamps negatives to 0. 65999 ms gives 1:05 and 59000 gives 0:59.
 * Minutes are not capped at an hour, so 3600000 gives 60:00.
 */
@androidx.annotation.VisibleForTesting
fun formatVoiceTime(ms: Int): String {
    val s = (ms / 1000).coerceAtLeast(0)
    val m = s / 60
    val r = s % 60
    return if (m > 0) "$m:${r.toString().padStart(2, '0')}" else "0:${r.toString().padStart(2, '0')}"
}

/**
 * When the duration is unknown only the position is shown, for example 0:07 instead of 0:07 /
 * 0:12.
 */
private fun formatVoiceTimePair(position: Int, duration: Int): String {
    if (duration <= 0) return formatVoiceTime(position)
    return "${formatVoiceTime(position)} / ${formatVoiceTime(duration)}"
}

/**
 * Each step multiplies, adds and masks the seed to 31 bits, so it stays non-negative and seed %
 * 1000 falls in 0..999. That gives raw values from 0.18 to just under 0.9. A zero seed is replaced
 * with 7 before the first step.
 */
private fun syntheticWaveform(url: String, count: Int): List<Float> {
    var seed = url.hashCode().toLong()
    if (seed == 0L) seed = 7L
    fun next(): Float {
        seed = (seed * 1103515245L + 12345L) and 0x7fffffffL
        return 0.18f + (seed % 1000) / 1000f * 0.72f
    }
    val out = ArrayList<Float>(count)
    var smooth = next()
    repeat(count) {
        // Each bar mixes 55% of the previous bar with 45% of a new draw. Neighbouring bars change
        // gradually, and the values stay inside the raw range because each one is a weighted
        // average of two in-range values.
        smooth = smooth * 0.55f + next() * 0.45f
        out.add(smooth)
    }
    return out
}

/**
 * The target is clamped before the null check. With a 9000 ms duration, 10500 becomes 9000 and
 * -200 becomes 0. Playback starts only when keepPlaying is set and the player is not already
 * running, with the speed warning set from the helper first. Any exception from seek or start is
 * swallowed, leaving the position and play state as they were.
 */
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
    val clamped = if (durationMs > 0) targetMs.coerceIn(0, durationMs) else targetMs.coerceAtLeast(0)
    val mp = player ?: return
    try {
        mp.seekTo(clamped)
        setPositionMs(clamped)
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

/**
 * Unlike the composable's own version, an unknown duration means no seek at all rather than a seek
 * to 0. A known one scales the clamped fraction, so 0.5 of 9000 targets 4500.
 */
internal fun seekToFraction(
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
    val target = (durationMs * fraction.coerceIn(0f, 1f)).toInt()
    seekToMs(durationMs, player, setPositionMs, isPlaying, setPlaying, playbackSpeed, setSpeedWarning, target, keepPlaying)
}

/**
 * Does nothing without a player or a known duration. positionMs is a getter, so the read after the
 * seek sees whatever setPositionMs wrote.
 */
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

/**
 * Has three paths. A playing note is paused. An existing player is started, first rewinding when
 * it sits within 80 ms of the end. Otherwise a new player is prepared asynchronously. All results
 * go through the setter lambdas, so the caller's state changes without the player being returned.
 */
internal fun toggle(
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
        setFailed(false)
        if (isPlaying) {
            player?.pause()
            setPlaying(false)
            return
        }
        if (player != null) {
            // Near or at the end: start again from the beginning.
            if (durationMs() > 0 && positionMs >= durationMs() - 80) {
                // A failed rewind is ignored, and start is still attempted from the current
                // position.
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
        // The preparing, failed and warning states are set before launching, so the UI shows
        // loading at once.
        setPreparing(true)
        setFailed(false)
        setSpeedWarning(null)
        val resolveContext = context
        val resolveUrl = playUrl
        snackbarScope.launch {
            // The source is resolved on the IO dispatcher. A null or blank result marks the note
            // failed without constructing a player.
            val path = withContext(Dispatchers.IO) { resolveVoiceSource(resolveContext, resolveUrl) }
            if (path == null || path.isBlank()) {
                setPreparing(false)
                setFailed(true)
                return@launch
            }
            var pending: MediaPlayer? = null
            try {
                // Preparation is asynchronous, so the listeners are registered before
                // prepareAsync. setPlayer then stores the player while it may still be preparing.
                // Playback starts from the prepared listener, not here.
                val mp = MediaPlayer().also { pending = it }.apply {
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
                    // Position and duration are set to the larger of the known duration and the
                    // player's own. That makes the next toggle's near-end check rewind to 0.
                    setOnCompletionListener {
                        setPlaying(false)
                        setPreparing(false)
                        val d = durationMs().coerceAtLeast(duration.coerceAtLeast(0))
                        setPositionMs(d)
                        setDurationMs(d)
                    }
                    // Clears preparing, publishes a positive duration, applies the speed, and then
                    // starts unless an external pause was in effect when toggle was called.
                    setOnPreparedListener {
                        setPreparing(false)
                        if (duration > 0) {
                            setDurationMs(duration)
                            onDurationKnown?.invoke(duration.toLong())
                        }
                        setSpeedWarning(
                            if (!applyVoicePlaybackSpeed(this, playbackSpeed())) "This device may ignore speed changes" else null
                        )
                        if (externalPaused) {
                            setPlaying(false)
                        } else {
                            start()
                            setPlaying(true)
                        }
                    }
                    // Releases the player and clears the stored reference, so the next toggle
                    // prepares a new one. Returning true marks the error as handled, so
                    // MediaPlayer does not also call the completion listener.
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
                try {
                    pending?.release()
                } catch (_: Exception) {
                }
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

/**
 * Returns a readable local path or null. A file: URI or an absolute path is used only if it names
 * a non-empty file. Anything else is cached through MediaGallerySaver, and the result is accepted
 * only if the cached file exists and is not empty.
 */
internal suspend fun resolveVoicePlayPath(context: Context, url: String): String? {
    if (url.isBlank()) return null
    return when {
        url.startsWith("file:", ignoreCase = true) -> {
            val p = Uri.parse(url).path
            if (p != null && File(p).exists() && File(p).length() > 0L) p else null
        }
        url.startsWith("/") && File(url).isFile && File(url).length() > 0L -> url
        else -> {
            // The display name is the last path segment before any query, kept only if it has a
            // dot and is 3 to 120 characters long. A source ending in /note.ogg?sig=1 gives
            // note.ogg, and a segment without a dot falls back to voice.m4a.
            val name = url.substringBefore('?').substringAfterLast('/')
                .takeIf { it.contains('.') && it.length in 3..120 }
                ?: "voice.m4a"
            // A .bin segment is renamed to voice.m4a.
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
 * [seekToFraction] for callers that hold the player's state objects (the waveform scrub handlers);
 * reads their current values and writes the results back.
 */
internal fun seekToFraction(
    durationActual: MutableIntState,
    player: MutableState<MediaPlayer?>,
    positionMs: MutableIntState,
    playing: MutableState<Boolean>,
    speed: MutableFloatState,
    speedWarn: MutableState<String?>,
    fraction: Float,
    keepPlaying: Boolean,
) = seekToFraction(
    durationActual.intValue, player.value, { positionMs.intValue = it }, playing.value, { playing.value = it },
    speed.floatValue, { speedWarn.value = it }, fraction, keepPlaying,
)

/** [toggle] for callers that hold the player's state objects (the waveform tap handler). */
internal fun toggle(
    playScope: CoroutineScope,
    failed: MutableState<Boolean>,
    playing: MutableState<Boolean>,
    player: MutableState<MediaPlayer?>,
    durationActual: MutableIntState,
    positionMs: MutableIntState,
    speed: MutableFloatState,
    speedWarn: MutableState<String?>,
    preparing: MutableState<Boolean>,
    useMusicAudioAttributes: Boolean,
    context: Context,
    playUrl: String,
    onDurationKnown: ((Long) -> Unit)?,
    externalPaused: Boolean,
) = toggle(
    playScope, context, playUrl, useMusicAudioAttributes, onDurationKnown, externalPaused, playing.value,
    { playing.value = it }, { failed.value = it }, player.value, { player.value = it }, positionMs.intValue,
    { positionMs.intValue = it }, { durationActual.intValue = it }, { durationActual.intValue },
    { preparing.value = it }, { speedWarn.value = it }, { speed.floatValue },
)

/**
 * This and the accessors below read and write the given state object directly, so composables
 * reading the same state recompose on every write.
 */
internal fun isScrubbing(scrubbing: MutableState<Boolean>): Boolean = scrubbing.value

internal fun setScrubbing(scrubbing: MutableState<Boolean>, value: Boolean) {
    scrubbing.value = value
}

internal fun getScrubFraction(scrubFraction: MutableFloatState): Float = scrubFraction.floatValue

internal fun setScrubFraction(scrubFraction: MutableFloatState, value: Float) {
    scrubFraction.floatValue = value
}

internal fun isPlaying(playing: MutableState<Boolean>): Boolean = playing.value

internal fun setPlaying(playing: MutableState<Boolean>, value: Boolean) {
    playing.value = value
}

internal fun isPreparing(preparing: MutableState<Boolean>): Boolean = preparing.value

internal fun setPreparing(preparing: MutableState<Boolean>, value: Boolean) {
    preparing.value = value
}

/**
 * Zero here means the duration is not yet known, as elsewhere in this file.
 */
internal fun durationActualMs(durationActual: MutableIntState): Int = durationActual.intValue

internal fun getPlayer(player: MutableState<MediaPlayer?>): MediaPlayer? = player.value

internal fun setPlayer(player: MutableState<MediaPlayer?>, value: MediaPlayer?) {
    player.value = value
}
