/*
 * Shows a date dialog and then a time dialog, using a remembered step value to choose which one is
 * on screen. The date stage stores the chosen calendar day in shared state. The time stage reads
 * that day, resolves the date and time in the system zone and passes two strings to onPicked.
 * Dismissing either dialog calls onDismiss.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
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
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Two-step picker for "When is it happening?": a native Material3 date picker,
 * then a time picker. The result is reported as an ISO-8601 instant together
 * with a short display label; if no date was kept, today is used.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventWhenPickerDialog(
    onDismiss: () -> Unit,
    onPicked: (isoDateTime: String, displayLabel: String) -> Unit,
) {
    // A value of 1 shows the date dialog and any other value shows the time dialog; the code only
    // moves it forward, so there is no way back to the date step.
    var step by remember { mutableStateOf(1) }
    var pendingDate by remember { mutableStateOf<LocalDate?>(null) }
    // The zone and the current time are remembered, so the starting values stay fixed from the
    // first composition instead of moving on recomposition.
    val zone = remember { ZoneId.systemDefault() }
    val now = remember { LocalDateTime.now(zone) }

    if (step == 1) {
        // The date picker reads its selection as UTC midnight milliseconds, so today's local date
        // is converted at UTC start of day to preselect that same calendar day.
        val dateState = rememberDatePickerState(
            initialSelectedDateMillis = now.toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        )
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = {
                    val ms = dateState.selectedDateMillis
                    if (ms != null) {
                        // The millis are read back in UTC so the day the user tapped is kept
                        // whatever the local offset; if nothing is selected, Next does nothing and
                        // step stays 1.
                        pendingDate = Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate()
                        step = 2
                    }
                }) { Text("Next") }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        ) {
            DatePicker(state = dateState)
        }
    } else {
        // The starting hour is the next full hour, capped at 23, so 9:15 starts at 10:00 and 23:40
        // starts at 23:00.
        val timeState = rememberTimePickerState(
            initialHour = (now.hour + 1).coerceAtMost(23),
            initialMinute = 0,
            is24Hour = true,
        )
        // Confirm resolves the local date and time in the system zone and reports it as a UTC
        // instant string ending in Z, with a label formatted as "MMM d, HH:mm" in the default
        // locale.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = {
                    val date = pendingDate ?: LocalDate.now(zone)
                    val dateTime = LocalDateTime.of(date, LocalTime.of(timeState.hour, timeState.minute))
                    val isoDateTime = dateTime.atZone(zone).toInstant().toString()
                    val display = dateTime.format(DateTimeFormatter.ofPattern("MMM d, HH:mm"))
                    onPicked(isoDateTime, display)
                }) { Text("Confirm") }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
            title = { Text("Pick a time") },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    TimePicker(state = timeState)
                }
            },
        )
    }
}
