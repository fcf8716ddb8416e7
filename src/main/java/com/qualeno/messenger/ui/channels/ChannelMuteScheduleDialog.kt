/*
 * Shows a dialog where the user mutes a channel for 8 hours, 24 hours, 7 days or always, or
 * unmutes it, and shows the channel's current mute end time. Both helpers read the channel's
 * mutedUntil ISO-8601 instant against the current clock. One turns it into a readable end label
 * and the other picks the preset row to check. The dialog holds no state of its own: the caller
 * passes busy, error, softWarn and busyAction, gets the user's choice through the callbacks, and
 * must recompose with new values once a request ends.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.ChannelDto
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Returns null for a missing, blank or unparsable timestamp. Returns "always" when the end is more
 * than 180 whole days away, and otherwise the end as a medium localized date-time in the device's
 * zone. toDays truncates, so an end 180 days and 20 hours ahead still gets a date, and an end
 * already in the past is formatted rather than dropped.
 */
fun channelMuteUntilLabel(mutedUntil: String?): String? {
    if (mutedUntil.isNullOrBlank()) return null
    return try {
        val instant = Instant.parse(mutedUntil)
        if (Duration.between(Instant.now(), instant).toDays() > 180) {
            "always"
        } else {
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                .withZone(ZoneId.systemDefault())
                .format(instant)
        }
    } catch (e: Throwable) {
        // Any parse failure is swallowed, so a malformed value just shows no end label.
        null
    }
}

// Guesses which preset produced the remaining mute time: tolerance bands first, then rough ranges.
private fun channelMuteScheduleKind(mutedUntil: String?): MuteScheduleKind? {
    if (mutedUntil.isNullOrBlank()) return null
    return try {
        val instant = Instant.parse(mutedUntil)
        // Counts whole hours left, truncated toward zero. An end 45 minutes away gives 0 and so no
        // kind, and a past end gives a negative count.
        val hours = Duration.between(Instant.now(), instant).toHours()
        when {
            // Order matters because the narrow bands are checked before the catch-all ranges. A
            // fresh 7-day mute read a little later, say at 167 hours, lands in 150..190. At 30
            // hours it misses every band and falls to > 12 as Hours24, and at 100 hours it falls
            // to > 48 as Days7.
            hours > 4320 -> MuteScheduleKind.Always
            hours in 150..190 -> MuteScheduleKind.Days7
            hours in 20..28 -> MuteScheduleKind.Hours24
            hours in 6..10 -> MuteScheduleKind.Hours8
            hours > 48 -> MuteScheduleKind.Days7
            hours > 12 -> MuteScheduleKind.Hours24
            hours > 0 -> MuteScheduleKind.Hours8
            else -> null
        }
    } catch (e: Throwable) {
        null
    }
}

@Composable
fun ChannelMuteScheduleDialog(
    channel: ChannelDto,
    busy: Boolean,
    error: String? = null,
    softWarn: String? = null,
    busyAction: String? = null,
    onDismiss: () -> Unit,
    onMuteHours: (Int) -> Unit,
    onMuteAlways: () -> Unit,
    onUnmute: () -> Unit,
    onRetry: (() -> Unit)? = null,
) {
    // A null isMuted counts as not muted, so no row is checked and the unmute option is hidden.
    val muted = channel.isMuted == true
    val untilLabel = channelMuteUntilLabel(channel.mutedUntil)
    val scheduleKind = channelMuteScheduleKind(channel.mutedUntil)
    // The retry button names the action that was in flight; an unknown or null busyAction gives
    // the generic label.
    val retryLabel = when (busyAction) {
        "mute" -> "Retry mute"
        "unmute" -> "Retry unmute"
        "schedule" -> "Retry schedule"
        else -> "Retry"
    }
    // Outside taps and back are ignored while busy and the Close button is disabled, so the dialog
    // cannot be dismissed mid-request. There is no confirm button because each option row acts on
    // tap.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("Close") } },
        title = { Text(if (muted) "Notification schedule" else "Mute notifications") },
        text = {
            Column {
                Text(
                    text = if (muted) {
                        buildString {
                            // Uses a generic name when the channel has none.
                            append("“${channel.name ?: "Channel"}” is muted")
                            when {
                                // The "always" value from channelMuteUntilLabel becomes a
                                // parenthetical. A null label, from no timestamp or a bad one,
                                // leaves just "is muted.".
                                untilLabel == "always" -> append(" (always)")
                                untilLabel != null -> append(" until $untilLabel")
                            }
                            append(".")
                        }
                    } else {
                        "No mute yet. Choose how long to hide updates from “${channel.name ?: "this channel"}” in your feed."
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    "You stay followed. Muted channels don’t appear in Updates until you unmute or the schedule ends.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 6.dp),
                )
                if (busy) {
                    Row(
                        Modifier.padding(top = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        Text(
                            text = when (busyAction) {
                                "mute" -> "Muting…"
                                "unmute" -> "Unmuting…"
                                "schedule" -> "Updating schedule…"
                                else -> when {
                                    // Without a busyAction the text is inferred from state: an
                                    // unmuted channel can only be muting, and a recognised preset
                                    // means a schedule change.
                                    !muted -> "Muting…"
                                    scheduleKind != null -> "Updating schedule…"
                                    else -> "Updating mute…"
                                }
                            },
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // An error outranks a soft warning, so when both are set only the error is shown
                // and the retry button appears once.
                val warnMessage = softWarn?.takeIf { error == null }
                if (warnMessage != null) {
                    Text(
                        warnMessage,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.tertiary,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                    if (onRetry != null) {
                        TextButton(
                            onClick = onRetry,
                            enabled = !busy,
                            modifier = Modifier.padding(top = 2.dp),
                        ) { Text(retryLabel) }
                    }
                }
                if (error != null) {
                    Text(
                        error,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                    // Without a retry callback the user is told to tap an option instead, because
                    // the rows become enabled again once busy clears.
                    if (onRetry != null) {
                        TextButton(
                            onClick = onRetry,
                            enabled = !busy,
                            modifier = Modifier.padding(top = 2.dp),
                        ) { Text(retryLabel) }
                    } else {
                        Text(
                            "Tap a schedule option to try again",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.error.copy(alpha = 0.75f),
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                }
                // While busy the option rows stay in place but are dimmed and disabled.
                Column(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .alpha(if (busy) 0.45f else 1f),
                ) {
                    if (muted) {
                        MuteScheduleRow("Unmute now", enabled = !busy, onClick = onUnmute)
                        Text(
                            "Or change schedule",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
                        )
                    } else if (!busy && error == null && softWarn == null) {
                        // The hint shows only in an idle, unmuted dialog with no error or warning.
                        Text(
                            "Pick a duration below",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.outline,
                            modifier = Modifier.padding(bottom = 2.dp),
                        )
                    }
                    // A row is checked only when the channel is muted and the remaining time maps
                    // to that preset. At most one row matches, since the kind is a single value.
                    MuteScheduleRow(
                        "Mute for 8 hours",
                        selected = muted && scheduleKind == MuteScheduleKind.Hours8,
                        enabled = !busy,
                    ) { onMuteHours(8) }
                    MuteScheduleRow(
                        "Mute for 24 hours",
                        selected = muted && scheduleKind == MuteScheduleKind.Hours24,
                        enabled = !busy,
                    ) { onMuteHours(24) }
                    // 7 days is sent as 168 hours through the same hours callback, while "always"
                    // uses its own callback.
                    MuteScheduleRow(
                        "Mute for 7 days",
                        selected = muted && scheduleKind == MuteScheduleKind.Days7,
                        enabled = !busy,
                    ) { onMuteHours(168) }
                    MuteScheduleRow(
                        "Mute always",
                        selected = muted && scheduleKind == MuteScheduleKind.Always,
                        enabled = !busy,
                    ) { onMuteAlways() }
                }
            }
        },
    )
}

@Composable
private fun MuteScheduleRow(
    label: String,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Selection adds a check-mark prefix and semibold weight. Disabling removes only the click
    // handling, and the colour stays primary.
    Text(
        text = if (selected) "✓ $label" else label,
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 10.dp),
    )
}
