/*
 * Adds one keyed lazy-list row per reminder in the shared state. The checkbox writes the change to
 * the store and then reloads the list state from it. It also cancels or re-arms the reminder
 * through the scheduler. The delete button only records the reminder's id in pendingDeleteId;
 * nothing here removes the reminder.
 */
package com.qualeno.messenger.ui.tools

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ToolReminder
import com.qualeno.messenger.data.ToolsDataStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// One row per reminder: done checkbox, title with due time, and a delete button.
internal fun LazyListScope.remindersList(
    reminders: MutableState<List<ToolReminder>>,
    context: Context,
    store: ToolsDataStore,
    pendingDeleteId: MutableState<String?>,
) {
    // Rows are keyed by reminder id, so per-row remembered state follows its reminder across
    // reloads. Lazy lists reject duplicate keys, so ids must be unique.
    items(reminders.value, key = { it.id }) { r ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(
                checked = r.done,
                onCheckedChange = { c ->
                    store.upsertReminder(r.copy(done = c))
                    reminders.value = store.reminders()
                    if (c) {
                        // Checking a reminder as done cancels its pending alarm by id.
                        com.qualeno.messenger.tools.ToolsReminderScheduler.cancel(context, r.id)
                    } else {
                        val now = System.currentTimeMillis()
                        // Unchecking re-arms only a reminder still due in the future. For example,
                        // if atEpochMs is 60000 ms ahead of now, that exact time is scheduled.
                        if (r.atEpochMs > now) {
                            com.qualeno.messenger.tools.ToolsReminderScheduler.schedule(context, r.id, r.title, r.atEpochMs)
                        } else {
                            // A due time at or before now is not scheduled directly; rescheduleAll
                            // is called instead.
                            com.qualeno.messenger.tools.ToolsReminderScheduler.rescheduleAll(context)
                        }
                    }
                },
            )
            Column(Modifier.weight(1f)) {
                Text(r.title, textDecoration = if (r.done) TextDecoration.LineThrough else null)
                // A new formatter is built on each composition. It uses the default locale and the
                // default time zone, and gives a 24-hour time to the minute.
                val dt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(r.atEpochMs))
                Text(
                    dt,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Keyed on r, so the click lambda is rebuilt only when this row's reminder changes.
            val onDeleteReminder = remember(r) {
                { pendingDeleteId.value = r.id }
            }
            IconButton(
                onClick = onDeleteReminder,
            ) {
                Icon(Icons.Outlined.Delete, null)
            }
        }
    }
}
