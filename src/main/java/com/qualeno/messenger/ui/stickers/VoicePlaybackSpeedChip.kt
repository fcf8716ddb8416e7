/*
 * Maps voice-message playback speeds onto four fixed steps and shows them as a row of tappable
 * chips. Raw floats are first snapped by normalizeVoiceSpeed, and labelling, cycling, applying a
 * speed to a MediaPlayer and the chip's selection all start from that snapped value. A tap writes
 * the picked speed to SettingsPrefs and reports it through onSpeedChange. Applying it to a player
 * is left to the caller, for example through applyVoicePlaybackSpeed.
 */
package com.qualeno.messenger.ui.stickers

import android.media.MediaPlayer
import android.media.PlaybackParams
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.SettingsPrefs

/** Speeds offered by the chip, in cycle order (0.5x, 1x, 1.5x, 2x). */
val VOICE_PLAYBACK_SPEEDS = floatArrayOf(0.5f, 1f, 1.5f, 2f)

/**
 * Snaps to the nearest step, using midpoints as cut-offs: 0.75 gives 0.5, 0.8 gives 1, 1.25 gives
 * 1.5 and 1.75 gives 2. The 2x test must come before the 1.5x test. Zero or negative input gives
 * 0.5, and NaN fails every comparison and gives 1.
 */
fun normalizeVoiceSpeed(v: Float): Float = when {
    v <= 0.75f -> 0.5f
    v >= 1.75f -> 2f
    v >= 1.25f -> 1.5f
    else -> 1f
}

/**
 * The low cut-off here is 0.6 rather than 0.75, so a raw 0.7 reads as 1x. Pass values that are
 * already normalized, as the chip does.
 */
fun voiceSpeedLabel(speed: Float): String = when {
    speed <= 0.6f -> "0.5x"
    speed >= 1.75f -> "2x"
    speed >= 1.25f -> "1.5x"
    else -> "1x"
}

/** Next speed in [VOICE_PLAYBACK_SPEEDS]; wraps from 2x back to 0.5x. */
fun nextVoiceSpeed(speed: Float): Float {
    val cur = normalizeVoiceSpeed(speed)
    // cur is always one of the four steps, so the 0.05 tolerance finds it. If nothing matched, i
    // would be -1 and next would become index 0.
    val i = VOICE_PLAYBACK_SPEEDS.indexOfFirst { kotlin.math.abs(it - cur) < 0.05f }
    // The modulo wraps past the last index: for 2f, i is 3, and 4 % 4 is 0, which returns 0.5.
    val next = maxOf(i + 1, 0) % VOICE_PLAYBACK_SPEEDS.size
    return VOICE_PLAYBACK_SPEEDS[next]
}

fun applyVoicePlaybackSpeed(mp: MediaPlayer, speed: Float): Boolean = try {
    val p = normalizeVoiceSpeed(speed).coerceIn(0.5f, 2f)
    // Setting playbackParams can start a player that was not playing, so the earlier playing state
    // is recorded here and restored below by pausing.
    val play = mp.isPlaying
    mp.playbackParams = PlaybackParams().setSpeed(p)
    if (!play && mp.isPlaying) mp.pause()
    true
} catch (_: Exception) {
    // The call returns false instead of throwing when the player rejects it, for example when it
    // is in a state where parameters cannot be set.
    false
}

/**
 * Compact speed selector for voice messages.
 */
@Composable
fun VoicePlaybackSpeedChip(
    speed: Float,
    prefs: SettingsPrefs,
    onSpeedChange: (Float) -> Unit,
    enabled: Boolean = true,
) {
    val cur = normalizeVoiceSpeed(speed)
    Row(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 2.dp)
            .alpha(if (enabled) 1f else 0.45f)
            .semantics { contentDescription = "Playback speed ${voiceSpeedLabel(cur)}" },
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // cur is exactly one of the four steps, which are at least 0.5 apart, so exactly one chip
        // matches within the tolerance and is drawn as selected.
        VOICE_PLAYBACK_SPEEDS.forEach { s ->
            val selected = kotlin.math.abs(cur - s) < 0.05f
            Text(
                text = voiceSpeedLabel(s),
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (selected) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                    )
                    .clickable(enabled = enabled) {
                        // Normalizing leaves each listed step unchanged. The preference is stored
                        // before onSpeedChange runs.
                        val picked = normalizeVoiceSpeed(s)
                        prefs.voicePlaybackSpeed = picked
                        onSpeedChange(picked)
                    }
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelSmall,
                fontSize = 11.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                color = if (selected) MaterialTheme.colorScheme.onPrimary
                else MaterialTheme.colorScheme.primary,
            )
        }
    }
}
