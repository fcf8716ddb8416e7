/*
 * Lets the user choose when to send a scheduled message, either from three presets or through a
 * date step followed by a time step. Two flags pick which of three dialogs is composed, and each
 * picker branch returns early, so only one dialog shows at a time. The date step keeps the chosen
 * day in pendingDate, and the time step joins it with the picked hour and minute in the device's
 * zone. Each path passes onSchedule the instant as the text from Instant.toString, which is in
 * UTC, plus a readable label.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@Composable
fun ScheduleMessageDialog(
    onDismiss: () -> Unit,
    onSchedule: (isoUtcIso: String, label: String) -> Unit,
) {
    var pickDate by remember { mutableStateOf(false) }
    var pickTime by remember { mutableStateOf(false) }
    // Holds the day picked in the date step until the time step schedules or is closed, and both
    // of those clear it.
    var pendingDate by remember { mutableStateOf<LocalDate?>(null) }
    val zone = remember { ZoneId.systemDefault() }
    // Read once when first composed, so picker defaults stay put while the dialog is open; the
    // time check reads the clock again.
    val now = remember { LocalDateTime.now(zone) }

    if (pickDate) {
        // The date picker works with UTC midnight millis
        val dateState = rememberDatePickerState(
            initialSelectedDateMillis = now.toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        )
        // Next does nothing while no day is selected. Reading the millis back at UTC returns the
        // picked calendar day, whereas reading them in a zone west of UTC would give the previous
        // day.
        DatePickerDialog(
            onDismissRequest = { pickDate = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        dateState.selectedDateMillis?.let { millis ->
                            pendingDate = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                            pickDate = false
                            pickTime = true
                        }
                    },
                ) { Text("Next") }
            },
            dismissButton = { TextButton(onClick = { pickDate = false }) { Text("Back") } },
        ) {
            DatePicker(state = dateState)
        }
        // Returning here keeps the preset dialog from being composed as well.
        return
    }

    if (pickTime) {
        // Opens on the next whole hour, capped at 23: 14:37 opens at 15:00, while 23:10 opens at
        // 23:00, which is already past for today's date.
        val timeState = rememberTimePickerState(
            initialHour = (now.hour + 1).coerceAtMost(23),
            initialMinute = 0,
            is24Hour = true,
        )
        // Schedule only acts when the chosen local date-time is later than now; otherwise the tap
        // is ignored and the picker stays open. If pendingDate is null, today is used.
        AlertDialog(
            onDismissRequest = {
                pickTime = false
                pendingDate = null
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val date = pendingDate ?: LocalDate.now(zone)
                        val dt = LocalDateTime.of(date, LocalTime.of(timeState.hour, timeState.minute))
                        if (dt.isAfter(LocalDateTime.now(zone))) {
                            // Goes through the device zone, so 18:00 picked in UTC+2 becomes a
                            // string ending in T16:00:00Z.
                            val iso = dt.atZone(zone).toInstant().toString()
                            val label = dt.format(DateTimeFormatter.ofPattern("MMM d, HH:mm"))
                            // Clears the picker state before calling back, so if the dialog stays
                            // shown it reopens on the presets.
                            pickTime = false
                            pendingDate = null
                            onSchedule(iso, label)
                        }
                    },
                ) { Text("Schedule") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        pickTime = false
                        pendingDate = null
                    },
                ) { Text("Back") }
            },
            title = { Text("Select time") },
            text = {
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    TimePicker(state = timeState)
                }
            },
        )
        return
    }

    // Only this dialog calls onDismiss; closing a picker returns here instead.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Schedule send") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Long-press Send schedules the current draft.")
                // Adds exactly 3600 seconds to the current instant, without regard to the local
                // calendar.
                TextButton(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        val at = Instant.now().plusSeconds(3600)
                        onSchedule(at.toString(), "1 hour from now")
                    },
                ) {
                    Text("1 hour from now")
                }
                // Uses 9:00 on the next local calendar day, converted through the device zone.
                TextButton(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        val at = LocalDate.now(zone).plusDays(1).atTime(9, 0)
                            .atZone(zone).toInstant()
                        onSchedule(at.toString(), "tomorrow 9:00")
                    },
                ) {
                    Text("Tomorrow 9:00")
                }
                // Adds exactly 86,400 seconds. Across a daylight-saving change this lands an hour
                // off the same wall-clock time tomorrow.
                TextButton(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        val at = Instant.now().plusSeconds(86_400)
                        onSchedule(at.toString(), "24 hours from now")
                    },
                ) {
                    Text("24 hours from now")
                }
                // Switches to the date step; the presets return when either picker is closed.
                TextButton(modifier = Modifier.fillMaxWidth(), onClick = { pickDate = true }) {
                    Text("Pick date & time…")
                }
            }
        },
    )
}
