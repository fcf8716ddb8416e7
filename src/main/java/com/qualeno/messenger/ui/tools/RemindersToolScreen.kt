/*
 * Reminders are added from a title and a typed time: addReminder trims and checks the title,
 * parses the time strictly, then asks ToolsReminderScheduler to arm the alarm, and writes the
 * reminder to ToolsDataStore only when that result is not Failed. A message state reports a bad
 * time, a failed schedule or an inexact alarm, and is cleared on a plain success. Deleting,
 * confirmed through ToolsDeleteConfirm, cancels the alarm by id before removing the reminder from
 * the store. The list itself is drawn by remindersList, which shares this screen's reminders
 * state, store and pendingDeleteId.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ToolReminder
import com.qualeno.messenger.data.ToolsDataStore
import com.qualeno.messenger.tools.ReminderScheduleResult
import com.qualeno.messenger.tools.ToolsReminderScheduler
import com.qualeno.messenger.ui.theme.GlPrimaryButton
import java.text.SimpleDateFormat
import java.util.Locale

/** Reminders: a new reminder (title and time) arms its alarm; the list marks done or deletes. */
@Composable
internal fun RemindersToolScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val store = remember { ToolsDataStore(context) }
    // Loaded once; each add or delete below reassigns it from the store.
    val reminders = remember { mutableStateOf(store.reminders()) }
    val pendingDeleteId = remember { mutableStateOf<String?>(null) }
    val title = remember { mutableStateOf("") }
    val whenText = remember { mutableStateOf("") }
    // Null hides the message line under the fields.
    val message = remember { mutableStateOf<String?>(null) }

    // Defined inside the composable, so it reads the title and time states at click time.
    fun addReminder() {
        // A blank title saves nothing, as with events.
        val t = title.value.trim()
        if (t.isEmpty()) return
        // The same pattern the list shows, in the device's time zone.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).apply { isLenient = false }
        // A parse exception and a null parse both end as null here.
        val at = runCatching { fmt.parse(whenText.value.trim())?.time }.getOrNull()
        if (at == null) {
            message.value = "Enter the time as yyyy-MM-dd HH:mm."
            return
        }
        // The id is fresh for each save, and the same id is later passed to cancel on delete.
        val r = ToolReminder(ToolsDataStore.newId(), t, at)
        // A time already past cannot be armed, so nothing is saved for it.
        when (ToolsReminderScheduler.schedule(context, r.id, r.title, r.atEpochMs)) {
            ReminderScheduleResult.Failed -> {
                message.value = "Could not schedule this reminder; pick a later time."
                return
            }
            // An inexact alarm is still saved, with a note that it may fire late.
            ReminderScheduleResult.InexactFallback -> message.value = "Saved; the alarm may fire late."
            ReminderScheduleResult.Ok -> message.value = null
        }
        // Saved only after scheduling, so a Failed result leaves no stored reminder without an
        // alarm.
        store.upsertReminder(r)
        reminders.value = store.reminders()
        // The fields clear only once the reminder is stored; on any error the typed text stays for
        // correction.
        title.value = ""
        whenText.value = ""
    }

    // The alarm is cancelled before the stored entry is removed, keyed by the same reminder id.
    ToolsDeleteConfirm(pendingDeleteId, "Delete reminder?") { id ->
        ToolsReminderScheduler.cancel(context, id)
        store.saveReminders(store.reminders().filter { it.id != id })
        reminders.value = store.reminders()
    }

    ToolsScaffold(title = "Reminders", onBack = onBack) {
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = title.value,
                        onValueChange = { title.value = it },
                        label = { Text("Title") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = whenText.value,
                        onValueChange = { whenText.value = it },
                        label = { Text("When (yyyy-MM-dd HH:mm)") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    message.value?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                    GlPrimaryButton(text = "Save reminder", onClick = { addReminder() })
                }
            }
            // Adds its rows to this same LazyColumn after the form item.
            remindersList(reminders, context, store, pendingDeleteId)
        }
    }
}
