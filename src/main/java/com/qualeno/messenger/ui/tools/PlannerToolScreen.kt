/*
 * Shows a strip of seven dates starting today and the events from ToolsDataStore whose date equals
 * the chosen chip, with an optional form that adds an event. The chosen date, the loaded event
 * list, the form's visibility, the typed title and a pending delete id live in remembered state
 * objects; the handler objects for chips, the add toggle, save and delete are built once and given
 * those objects rather than their current values. Deleting goes through ToolsDeleteConfirm: on
 * confirm the stored list is rewritten without that id and reloadEvents refreshes the screen's
 * copy.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ToolsDataStore
import com.qualeno.messenger.ui.theme.GlPackChip
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Planner: the events of the chosen day of the coming week, and a new event for that day. */
@Composable
internal fun PlannerToolScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered so every recomposition and every handler below share one store instance.
    val store = remember { ToolsDataStore(context) }
    // Locale.US keeps the digits ASCII, so stored dates compare as strings.
    val dateFmt = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    // Built once: each entry takes a fresh Calendar for now and adds the offset in days, so offset
    // 0 is today and offset 6 is six days on, with month and year rollover done by Calendar. The
    // list is not rebuilt while the screen stays composed.
    val days = remember {
        (0 until 7).map { offset ->
            dateFmt.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)
        }
    }
    // Starts on today, the first of the seven dates.
    val selected = remember { mutableStateOf(days.first()) }
    // Read from the store once; later store changes show only after this state is reassigned, as
    // reloadEvents does.
    val events = remember { mutableStateOf(store.events()) }
    val showAdd = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    val pendingDeleteId = remember { mutableStateOf<String?>(null) }
    // Both label objects are remembered once and hold the state object itself, so the value they
    // read is the current one when they are invoked.
    val addLabel = remember { AddEventButtonLabel(showAdd) }
    val saveLabel = remember { SaveLabel(selected) }
    // Recomputed on each recomposition by exact string match of an event's date against the chip
    // text, so an event stored in any other format never shows here.
    val dayEvents = events.value.filter { it.date == selected.value }

    // The confirm path re-reads the store rather than using events.value, and drops every event
    // whose id matches; an unknown id leaves the list unchanged.
    ToolsDeleteConfirm(pendingDeleteId, "Delete event?") { id ->
        store.saveEvents(store.events().filter { it.id != id })
        reloadEvents(store, events)
    }

    ToolsScaffold(title = "Planner", subtitle = "Notes · tasks · calendar · alerts", onBack = onBack) {
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    days.forEach { date ->
                        GlPackChip(
                            date,
                            selected = selected.value == date,
                            onClick = remember(date) { SelectDateAction(date, selected) },
                        )
                    }
                }
            }
            item {
                // The label object's invoke runs inside the button's content lambda.
                TextButton(onClick = remember { ToggleAddEventAction(showAdd) }) { with(addLabel) { invoke() } }
            }
            // The title field and save button exist only while the form is shown.
            if (showAdd.value) {
                item {
                    OutlinedTextField(
                        value = title.value,
                        onValueChange = remember { TitleChangeHandler(title) },
                        label = { Text("Title") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                item {
                    // Remembered once with all five state objects, so it reads their values at
                    // click time.
                    Button(onClick = remember { SaveEventAction(store, title, selected, showAdd, events) }) {
                        with(saveLabel) { invoke() }
                    }
                }
            }
            // The key must be non-null, or the !! throws, and unique within the day's events, as
            // LazyColumn requires.
            items(dayEvents, key = { ToolEventIdSelector(it)!! }) { ev ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(ev.title, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    // Rebuilt whenever the event value changes, so the handler always holds the
                    // event shown in this row.
                    IconButton(onClick = remember(ev) { DeleteEventAction(ev, pendingDeleteId) }) {
                        Icon(Icons.Outlined.Delete, "Delete")
                    }
                }
            }
        }
    }
}
