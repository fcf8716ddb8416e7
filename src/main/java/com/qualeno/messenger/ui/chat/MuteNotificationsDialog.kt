package com.qualeno.messenger.ui.chat

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/**
 * In-app chat mute schedule. **Meta Cloud:** not connected to WhatsApp’s mute/mute sync.
 * UX is inspired by WhatsApp’s mute duration choices.
 */
@RequiresApi(Build.VERSION_CODES.O) // ktlint-disable standard:no-multi-spaces
@Composable // ktlint-disable standard:no-multi-spaces
fun MuteNotificationsDialog( // ktlint-disable standard:no-multi-spaces
    currentlyMuted: Boolean,
    mutedUntilLabel: String?,
    onDismiss: () -> Unit,
    onUnmute: () -> Unit,
    onMuteDuration: (String) -> Unit,
    onMuteUntilIso: (String) -> Unit,
    /** True while a mute change is being saved; disables the actions. */
    busy: Boolean = false,
    /** Error of the last mute request, shown inline with a retry. */
    error: String? = null,
    onClearError: (() -> Unit)? = null,
    /**
     * Seeds the in-dialog last intent with unmute so the retry row can call the same path as the
     * normal rows.
     */
    seedRetryUnmute: Boolean = false, // ktlint-disable standard:no-multi-spaces
) { // ktlint-disable standard:no-multi-spaces
    val context = LocalContext.current
    // This is a validation error from the custom picker, kept apart from the caller's request
    // error so the retry logic can tell them apart.
    var customPickError by remember { mutableStateOf<String?>(null) }
    /** Last in-dialog mute action, for an optional inline “Try again” strip. */
    var lastIntent by remember {
        // This is remembered without keys, so later changes to seedRetryUnmute do not reset it;
        // the effect below covers that case.
        mutableStateOf<LastMuteIntent?>(if (seedRetryUnmute) LastMuteIntent.Unmute else null)
    }
    // The remember initializer runs only once, so a seedRetryUnmute that turns true later, or a
    // seed cleared by a rejected custom pick, is restored here once an error arrives. An intent
    // the user already picked is never overwritten.
    LaunchedEffect(seedRetryUnmute, error) {
        if (seedRetryUnmute && error != null && lastIntent == null) {
            lastIntent = LastMuteIntent.Unmute
        }
    }
    // The caller's error takes priority; a custom-pick error shows only when there is no request
    // error.
    val showError = error ?: customPickError

    fun fire( // ktlint-disable standard:no-multi-spaces
        intent: LastMuteIntent, // ktlint-disable standard:no-multi-spaces
    ) { // ktlint-disable standard:no-multi-spaces
        // The intent is recorded before the callback runs so Try again replays the exact same
        // call. Errors are cleared before the callback, so an error the callback reports
        // synchronously is not wiped out.
        lastIntent = intent // ktlint-disable standard:no-multi-spaces
        customPickError = null // ktlint-disable standard:no-multi-spaces
        // onClearError is optional. Without it, the caller's error stays visible until the caller
        // clears it.
        onClearError?.invoke() // ktlint-disable standard:no-multi-spaces
        when (intent) { // ktlint-disable standard:no-multi-spaces
            // Each intent maps to exactly one callback; Try again sends the intent back through
            // this same dispatch.
            LastMuteIntent.Unmute -> onUnmute() // ktlint-disable standard:no-multi-spaces
            is LastMuteIntent.Duration -> onMuteDuration(intent.value) // ktlint-disable standard:no-multi-spaces
            is LastMuteIntent.UntilIso -> onMuteUntilIso(intent.iso) // ktlint-disable standard:no-multi-spaces
        } // ktlint-disable standard:no-multi-spaces
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun clearRetryMemory() { // ktlint-disable standard:no-multi-spaces
        lastIntent = null // ktlint-disable standard:no-multi-spaces
        customPickError = null // ktlint-disable standard:no-multi-spaces
        onClearError?.invoke() // ktlint-disable standard:no-multi-spaces
    } // ktlint-disable standard:no-multi-spaces

    // Back presses and outside taps are ignored while busy, and Close is disabled too, so the
    // dialog cannot be closed mid-save.
    AlertDialog( // ktlint-disable standard:no-multi-spaces
        onDismissRequest = { if (!busy) onDismiss() }, // ktlint-disable standard:no-multi-spaces
        title = { // ktlint-disable standard:no-multi-spaces
            Text("Mute notifications") // ktlint-disable standard:no-multi-spaces
        }, // ktlint-disable standard:no-multi-spaces
        text = { // ktlint-disable standard:no-multi-spaces
            Column { // ktlint-disable standard:no-multi-spaces
                Text( // ktlint-disable standard:no-multi-spaces
                    text = "Choose how long to silence this chat. Other people won’t see that you muted it.", // ktlint-disable standard:no-multi-spaces
                    style = MaterialTheme.typography.bodySmall, // ktlint-disable standard:no-multi-spaces
                    color = MaterialTheme.colorScheme.onSurfaceVariant, // ktlint-disable standard:no-multi-spaces
                    modifier = Modifier.padding(bottom = 4.dp), // ktlint-disable standard:no-multi-spaces
                ) // ktlint-disable standard:no-multi-spaces
                // This states that the schedule is kept in-app and is not synced with WhatsApp's
                // own mute.
                Text( // ktlint-disable standard:no-multi-spaces
                    text = "QualeNo mute schedule · Meta Cloud: not connected · inspired by WhatsApp mute, not WhatsApp mute sync.", // ktlint-disable standard:no-multi-spaces
                    style = MaterialTheme.typography.labelSmall, // ktlint-disable standard:no-multi-spaces
                    color = MaterialTheme.colorScheme.onSurfaceVariant, // ktlint-disable standard:no-multi-spaces
                    modifier = Modifier.padding(bottom = 4.dp), // ktlint-disable standard:no-multi-spaces
                ) // ktlint-disable standard:no-multi-spaces
                // Custom notifications and muted keywords are set elsewhere, so this dialog does
                // not change them.
                Text( // ktlint-disable standard:no-multi-spaces
                    text = "Custom notifications and muted keywords are separate (chat menu / Settings → Notifications).", // ktlint-disable standard:no-multi-spaces
                    style = MaterialTheme.typography.bodySmall, // ktlint-disable standard:no-multi-spaces
                    color = MaterialTheme.colorScheme.onSurfaceVariant, // ktlint-disable standard:no-multi-spaces
                    modifier = Modifier.padding(bottom = 8.dp), // ktlint-disable standard:no-multi-spaces
                ) // ktlint-disable standard:no-multi-spaces
                // The progress row only signals saving. The action rows are disabled separately
                // through enabled = !busy.
                if (busy) { // ktlint-disable standard:no-multi-spaces
                    Row( // ktlint-disable standard:no-multi-spaces
                        modifier = Modifier // ktlint-disable standard:no-multi-spaces
                            .fillMaxWidth() // ktlint-disable standard:no-multi-spaces
                            .padding(bottom = 8.dp), // ktlint-disable standard:no-multi-spaces
                        verticalAlignment = Alignment.CenterVertically, // ktlint-disable standard:no-multi-spaces
                        horizontalArrangement = Arrangement.spacedBy(10.dp), // ktlint-disable standard:no-multi-spaces
                    ) { // ktlint-disable standard:no-multi-spaces
                        CircularProgressIndicator( // ktlint-disable standard:no-multi-spaces
                            modifier = Modifier.size(22.dp), // ktlint-disable standard:no-multi-spaces
                            strokeWidth = 2.dp, // ktlint-disable standard:no-multi-spaces
                        ) // ktlint-disable standard:no-multi-spaces
                        Text( // ktlint-disable standard:no-multi-spaces
                            "Saving mute schedule…", // ktlint-disable standard:no-multi-spaces
                            style = MaterialTheme.typography.bodySmall, // ktlint-disable standard:no-multi-spaces
                            color = MaterialTheme.colorScheme.onSurfaceVariant, // ktlint-disable standard:no-multi-spaces
                        ) // ktlint-disable standard:no-multi-spaces
                    } // ktlint-disable standard:no-multi-spaces
                } // ktlint-disable standard:no-multi-spaces
                // Inline error with Dismiss and, for a failed request, Try again.
                showError?.let { msg -> // ktlint-disable standard:no-multi-spaces
                    Column( // ktlint-disable standard:no-multi-spaces
                        modifier = Modifier.padding(bottom = 8.dp), // ktlint-disable standard:no-multi-spaces
                    ) { // ktlint-disable standard:no-multi-spaces
                        Text( // ktlint-disable standard:no-multi-spaces
                            text = msg, // ktlint-disable standard:no-multi-spaces
                            style = MaterialTheme.typography.bodySmall, // ktlint-disable standard:no-multi-spaces
                            color = MaterialTheme.colorScheme.error, // ktlint-disable standard:no-multi-spaces
                        ) // ktlint-disable standard:no-multi-spaces
                        // While busy, the error text stays but its buttons are hidden, so a retry
                        // cannot be sent twice.
                        if (!busy) { // ktlint-disable standard:no-multi-spaces
                            Row( // ktlint-disable standard:no-multi-spaces
                                horizontalArrangement = Arrangement.spacedBy(4.dp), // ktlint-disable standard:no-multi-spaces
                                verticalAlignment = Alignment.Top, // ktlint-disable standard:no-multi-spaces
                            ) { // ktlint-disable standard:no-multi-spaces
                                // Dismiss clears both error sources. The caller's error goes away
                                // only if onClearError is supplied.
                                TextButton( // ktlint-disable standard:no-multi-spaces
                                    onClick = { // ktlint-disable standard:no-multi-spaces
                                        customPickError = null // ktlint-disable standard:no-multi-spaces
                                        onClearError?.invoke() // ktlint-disable standard:no-multi-spaces
                                    }, // ktlint-disable standard:no-multi-spaces
                                ) { Text("Dismiss") } // ktlint-disable standard:no-multi-spaces
                                // Try again needs both a caller-reported error and a remembered
                                // action. A custom-pick error alone only offers Dismiss.
                                if (error != null && lastIntent != null) { // ktlint-disable standard:no-multi-spaces
                                    TextButton( // ktlint-disable standard:no-multi-spaces
                                        onClick = { lastIntent?.let { fire(it) } }, // ktlint-disable standard:no-multi-spaces
                                    ) { Text("Try again") } // ktlint-disable standard:no-multi-spaces
                                } // ktlint-disable standard:no-multi-spaces
                            } // ktlint-disable standard:no-multi-spaces
                        } // ktlint-disable standard:no-multi-spaces
                    } // ktlint-disable standard:no-multi-spaces
                } // ktlint-disable standard:no-multi-spaces

                // Unmute is offered only when the caller reports the chat as muted; the schedule
                // rows below are shown in both states.
                if (currentlyMuted) { // ktlint-disable standard:no-multi-spaces
                    // A null label is shown as muted always, i.e. with no end time.
                    val label = mutedUntilLabel?.let { "Currently muted $it" } ?: "Currently muted always" // ktlint-disable standard:no-multi-spaces
                    Text( // ktlint-disable standard:no-multi-spaces
                        text = label, // ktlint-disable standard:no-multi-spaces
                        style = MaterialTheme.typography.labelLarge, // ktlint-disable standard:no-multi-spaces
                        fontWeight = FontWeight.SemiBold, // ktlint-disable standard:no-multi-spaces
                        color = MaterialTheme.colorScheme.primary, // ktlint-disable standard:no-multi-spaces
                        modifier = Modifier.padding(bottom = 4.dp), // ktlint-disable standard:no-multi-spaces
                    ) // ktlint-disable standard:no-multi-spaces
                    // Unmute goes through fire like the schedule rows, so a failed unmute can be
                    // retried the same way.
                    TextButton( // ktlint-disable standard:no-multi-spaces
                        onClick = { fire(LastMuteIntent.Unmute) }, // ktlint-disable standard:no-multi-spaces
                        enabled = !busy, // ktlint-disable standard:no-multi-spaces
                    ) { // ktlint-disable standard:no-multi-spaces
                        Text("Unmute now") // ktlint-disable standard:no-multi-spaces
                    } // ktlint-disable standard:no-multi-spaces
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp)) // ktlint-disable standard:no-multi-spaces
                    Text( // ktlint-disable standard:no-multi-spaces
                        text = "Or change schedule", // ktlint-disable standard:no-multi-spaces
                        style = MaterialTheme.typography.labelMedium, // ktlint-disable standard:no-multi-spaces
                        color = MaterialTheme.colorScheme.onSurfaceVariant, // ktlint-disable standard:no-multi-spaces
                        modifier = Modifier.padding(bottom = 4.dp), // ktlint-disable standard:no-multi-spaces
                    ) // ktlint-disable standard:no-multi-spaces
                } else { // ktlint-disable standard:no-multi-spaces
                    Text( // ktlint-disable standard:no-multi-spaces
                        text = "Mute schedule", // ktlint-disable standard:no-multi-spaces
                        style = MaterialTheme.typography.labelMedium, // ktlint-disable standard:no-multi-spaces
                        color = MaterialTheme.colorScheme.onSurfaceVariant, // ktlint-disable standard:no-multi-spaces
                        fontWeight = FontWeight.SemiBold, // ktlint-disable standard:no-multi-spaces
                        modifier = Modifier.padding(bottom = 4.dp), // ktlint-disable standard:no-multi-spaces
                    ) // ktlint-disable standard:no-multi-spaces
                    Text( // ktlint-disable standard:no-multi-spaces
                        text = "Not muted — pick a duration below.", // ktlint-disable standard:no-multi-spaces
                        style = MaterialTheme.typography.bodySmall, // ktlint-disable standard:no-multi-spaces
                        color = MaterialTheme.colorScheme.onSurfaceVariant, // ktlint-disable standard:no-multi-spaces
                        modifier = Modifier.padding(bottom = 4.dp), // ktlint-disable standard:no-multi-spaces
                    ) // ktlint-disable standard:no-multi-spaces
                } // ktlint-disable standard:no-multi-spaces

                // The duration tokens are passed through unchanged to onMuteDuration; the caller
                // must recognise "8h", "24h", "1w" and "forever".
                TextButton( // ktlint-disable standard:no-multi-spaces
                    onClick = { fire(LastMuteIntent.Duration("8h")) }, // ktlint-disable standard:no-multi-spaces
                    enabled = !busy, // ktlint-disable standard:no-multi-spaces
                ) { Text("8 hours") } // ktlint-disable standard:no-multi-spaces
                TextButton( // ktlint-disable standard:no-multi-spaces
                    onClick = { fire(LastMuteIntent.Duration("24h")) }, // ktlint-disable standard:no-multi-spaces
                    enabled = !busy, // ktlint-disable standard:no-multi-spaces
                ) { Text("1 day") } // ktlint-disable standard:no-multi-spaces
                TextButton( // ktlint-disable standard:no-multi-spaces
                    onClick = { fire(LastMuteIntent.Duration("1w")) }, // ktlint-disable standard:no-multi-spaces
                    enabled = !busy, // ktlint-disable standard:no-multi-spaces
                ) { Text("1 week") } // ktlint-disable standard:no-multi-spaces
                // The token "forever" is how a mute with no end time is requested; only custom
                // picks go through onMuteUntilIso.
                TextButton( // ktlint-disable standard:no-multi-spaces
                    onClick = { fire(LastMuteIntent.Duration("forever")) }, // ktlint-disable standard:no-multi-spaces
                    enabled = !busy, // ktlint-disable standard:no-multi-spaces
                ) { Text("Until I turn it back on") } // ktlint-disable standard:no-multi-spaces
                // Opens a date picker and then a time picker, both seeded one hour ahead in the
                // device zone; at 23:30 the suggestion rolls over to 00:30 on the next day. Months
                // are 0-based on the date picker, hence the -1 here and the +1 when the result is
                // rebuilt. minDate of now minus one second keeps today selectable but limits only
                // the day, so the time picker can still return a time that has already passed
                // today. The time picker opens in 12-hour mode.
                TextButton( // ktlint-disable standard:no-multi-spaces
                    onClick = { // ktlint-disable standard:no-multi-spaces
                        customPickError = null // ktlint-disable standard:no-multi-spaces
                        onClearError?.invoke() // ktlint-disable standard:no-multi-spaces
                        val zone = ZoneId.systemDefault() // ktlint-disable standard:no-multi-spaces
                        val now = LocalDateTime.now(zone) // ktlint-disable standard:no-multi-spaces
                        val suggested = now.plusHours(1) // ktlint-disable standard:no-multi-spaces
                        var y = suggested.year // ktlint-disable standard:no-multi-spaces
                        var mo = suggested.monthValue - 1 // ktlint-disable standard:no-multi-spaces
                        var d = suggested.dayOfMonth // ktlint-disable standard:no-multi-spaces
                        val datePicker = DatePickerDialog(context, { _, pickedY, pickedMonth, pickedDay -> // ktlint-disable standard:no-multi-spaces
                            TimePickerDialog( // ktlint-disable standard:no-multi-spaces
                                context, // ktlint-disable standard:no-multi-spaces
                                { _, hour, minute -> // ktlint-disable standard:no-multi-spaces
                                    val picked = LocalDateTime.of( // ktlint-disable standard:no-multi-spaces
                                        LocalDate.of(pickedY, pickedMonth + 1, pickedDay), // ktlint-disable standard:no-multi-spaces
                                        LocalTime.of(hour, minute), // ktlint-disable standard:no-multi-spaces
                                    ) // ktlint-disable standard:no-multi-spaces
                                    // The picked wall-clock time is read in the zone captured when
                                    // the button was tapped. For example, 21:30 in a zone at UTC+2
                                    // becomes an instant at 19:30 UTC.
                                    val instant = picked.atZone(zone).toInstant() // ktlint-disable standard:no-multi-spaces
                                    // Now is taken when the time is confirmed, not when the button
                                    // was tapped, so time spent in the pickers counts.
                                    val now = Instant.now() // ktlint-disable standard:no-multi-spaces
                                    // A time equal to now is rejected as well as past ones; this
                                    // check is what stops an earlier time chosen on today's date.
                                    if (instant.isAfter(now)) { // ktlint-disable standard:no-multi-spaces
                                        // Instant.toString() yields ISO-8601 in UTC with a
                                        // trailing Z, whatever the device zone.
                                        fire(LastMuteIntent.UntilIso(instant.toString())) // ktlint-disable standard:no-multi-spaces
                                    } else { // ktlint-disable standard:no-multi-spaces
                                        // Clearing lastIntent keeps a later request error from
                                        // offering Try again for a different, earlier action.
                                        lastIntent = null // ktlint-disable standard:no-multi-spaces
                                        // This local message is shown only while the caller's
                                        // error is null, and it never gets a Try again button.
                                        customPickError = "Pick a time in the future." // ktlint-disable standard:no-multi-spaces
                                    } // ktlint-disable standard:no-multi-spaces
                                }, // ktlint-disable standard:no-multi-spaces
                                suggested.hour, // ktlint-disable standard:no-multi-spaces
                                suggested.minute, // ktlint-disable standard:no-multi-spaces
                                false, // ktlint-disable standard:no-multi-spaces
                            ).show() // ktlint-disable standard:no-multi-spaces
                        }, y, mo, d) // ktlint-disable standard:no-multi-spaces
                        datePicker.datePicker.minDate = System.currentTimeMillis() - 1000 // ktlint-disable standard:no-multi-spaces
                        datePicker.show() // ktlint-disable standard:no-multi-spaces
                    }, // ktlint-disable standard:no-multi-spaces
                    enabled = !busy, // ktlint-disable standard:no-multi-spaces
                ) { // ktlint-disable standard:no-multi-spaces
                    // The custom row clears errors itself before opening the pickers, but it sets
                    // lastIntent only once a future time is confirmed.
                    Text("Custom date and time…") // ktlint-disable standard:no-multi-spaces
                } // ktlint-disable standard:no-multi-spaces
                Spacer(modifier = Modifier.height(4.dp)) // ktlint-disable standard:no-multi-spaces
            } // ktlint-disable standard:no-multi-spaces
        }, // ktlint-disable standard:no-multi-spaces
        confirmButton = { // ktlint-disable standard:no-multi-spaces
            TextButton(onClick = onDismiss, enabled = !busy) { Text("Close") } // ktlint-disable standard:no-multi-spaces
        }, // ktlint-disable standard:no-multi-spaces
    ) // ktlint-disable standard:no-multi-spaces
} // ktlint-disable standard:no-multi-spaces
