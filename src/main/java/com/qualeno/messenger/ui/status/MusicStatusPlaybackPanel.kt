/*
 * Renders the playback area of a music status in one of three layouts. Audio at a non-blank URL
 * plays through VoiceNotePlayer. A link with no audio shows a note to listen in another app. With
 * neither, a placeholder appears. Any non-blank link also adds an open-link button below, showing
 * the link's host, a spinner while opening, and then either a short confirmation or an error with
 * Retry and Dismiss. storyPaused is passed to the player as externalPaused, and duration reports
 * go straight to onDurationKnown.
 */
package com.qualeno.messenger.ui.status

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.voice.VoiceNotePlayer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Music / link status playback — same speed chips + scrub bar as [VoiceNotePlayer] voice notes.
 */
@Composable
fun MusicStatusPlaybackPanel(
    mediaUrl: String?,
    linkUrl: String?,
    storyPaused: Boolean,
    onDurationKnown: (Long) -> Unit = {},
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null and blank URLs both become null, so the branches below treat them the same; a value of
    // "  " therefore falls through to the link or placeholder branch.
    val audio = mediaUrl?.takeIf { it.isNotBlank() }
    val external = linkUrl?.takeIf { it.isNotBlank() }

    // Keyed on audio, so a different audio URL resets this to false. Only the player's
    // onPlayingChanged callback sets it, and it only changes the hint text.
    var playing by remember(audio) { mutableStateOf(false) }
    // These three link states are not keyed, so they survive URL changes while the panel stays
    // composed.
    var linkBusy by remember { mutableStateOf(false) }
    var linkError by remember { mutableStateOf<String?>(null) }
    var linkFlash by remember { mutableStateOf<String?>(null) }

    // Restarts whenever linkFlash changes. A non-null message is cleared after 1.6 s, and a newer
    // message cancels the pending delay and starts its own.
    LaunchedEffect(linkFlash) {
        if (linkFlash != null) {
            delay(1_600)
            linkFlash = null
        }
    }

    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Audio takes priority over a link. When both are present the player shows here, and the
        // link button is still added by the separate check below.
        when {
            audio != null -> {
                Text(
                    when {
                        // storyPaused is checked before playing, so the paused hint wins even if
                        // the player last reported it was playing.
                        storyPaused -> "Paused while you reply"
                        playing -> "Playing · scrub or change speed below"
                        else -> "Tap play · scrub to seek · speed chips"
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = Color.White.copy(alpha = 0.65f),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White.copy(alpha = 0.92f))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // durationMs is null, so any length reported through onDurationKnown comes
                    // from the player itself.
                    VoiceNotePlayer(
                        url = audio,
                        durationMs = null,
                        externalPaused = storyPaused,
                        onDurationKnown = onDurationKnown,
                        onPlayingChanged = { playing = it },
                    )
                }
            }
            external != null -> {
                Text(
                    "No uploaded audio on this status",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.75f),
                    textAlign = TextAlign.Center,
                )
                Text(
                    "Open the music link below to listen in another app.",
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.55f),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
                )
            }
            else -> {
                Text(
                    "No audio attached",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.55f),
                )
                Text(
                    "This music status has no file or link to play.",
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.4f),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }

        // This check is separate from the when above, so the button appears for any non-blank
        // link, including next to the audio player.
        if (external != null) {
            Spacer(Modifier.height(12.dp))
            // Both the button and Retry call this function. It returns at once while an earlier
            // open is still marked busy.
            fun openLink() {
                if (linkBusy) return
                // Clears any old error and flash and shows the spinner. It then waits 80 ms before
                // starting the activity, so the busy state is applied first.
                scope.launch {
                    linkBusy = true
                    linkError = null
                    linkFlash = null
                    kotlinx.coroutines.delay(80)
                    // Any exception thrown by startActivity, such as ActivityNotFoundException
                    // when no app handles the URI, becomes ok = false instead of escaping.
                    val ok = runCatching {
                        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(external)))
                    }.isSuccess
                    linkBusy = false
                    // On success, the flash shows and the LaunchedEffect clears it after 1.6 s. On
                    // failure, the error stays until Retry or Dismiss.
                    if (ok) {
                        linkFlash = "Opening link…"
                    } else {
                        linkError = "Couldn't open link — no app available"
                        linkFlash = null
                    }
                }
            }

            // Taps are disabled while busy, on top of the guard inside openLink.
            Row(
                Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White.copy(alpha = 0.12f))
                    .clickable(enabled = !linkBusy) { openLink() }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (linkBusy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        strokeWidth = 2.dp,
                        color = GlColors.Progress,
                    )
                    Spacer(Modifier.size(8.dp))
                }
                Text(
                    if (linkBusy) "Opening…" else "Open music link",
                    color = GlColors.Progress,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            val host = remember(external) {
                runCatching { Uri.parse(external).host }
                    .getOrNull()
                    ?.removePrefix("www.")
                    ?: external.take(40)
            }
            Text(
                host,
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.45f),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 4.dp),
            )
            // An error hides the flash, and the flash shows only while linkError is null.
            when (val err = linkError) {
                null -> linkFlash?.let { flash ->
                    Text(
                        flash,
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White.copy(alpha = 0.7f),
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                else -> {
                    Text(
                        err,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.errorContainer,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Retry clears the error and then opens the link again. Both buttons are
                        // disabled while an open is in progress.
                        TextButton(onClick = { linkError = null ; openLink() }, enabled = !linkBusy) {
                            Text("Retry")
                        }
                        TextButton(onClick = { linkError = null }, enabled = !linkBusy) {
                            Text("Dismiss")
                        }
                    }
                }
            }
        }
    }
}
