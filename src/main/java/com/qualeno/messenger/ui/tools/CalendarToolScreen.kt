/*
 * Shows a calendar tool with a month grid and the chosen day's events. The displayed month is a
 * Calendar held in state, and its cells are rebuilt only when that state holds a new object. Event
 * counts per date mark the days, and a filter picks the selected day's events; both use the same
 * "yyyy-MM-dd" strings. A delete first stores the id in pendingDeleteId, then on confirmation the
 * filtered list is written back to ToolsDataStore and reloaded into state.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ToolEvent
import com.qualeno.messenger.data.ToolsDataStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Calendar: a month grid with a dot on days that have events, and the chosen day's events. */
@Composable
internal fun CalendarToolScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val store = remember { ToolsDataStore(context) }
    // A fixed pattern in Locale.US, so the cell keys, the selected day and ToolEvent.date compare
    // as equal strings. The selected day starts as today.
    val dateFmt = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    val cursor = remember { mutableStateOf(Calendar.getInstance()) }
    val selected = remember { mutableStateOf<String?>(dateFmt.format(Date())) }
    val events = remember { mutableStateOf(store.events()) }
    val pendingDeleteId = remember { mutableStateOf<String?>(null) }
    // Recomputed only when cursor.value is a different Calendar object; a change made inside the
    // same instance would not rebuild the cells.
    val cells = remember(cursor.value) { calendarMonthCells(cursor.value, dateFmt) }
    // Two events that share one date map that date to 2.
    val counts = events.value.groupingBy { it.date }.eachCount()
    val dayEvents = events.value.filter { it.date == selected.value }
    // The month label follows the device locale, while the keys stay in Locale.US.
    val monthLabel = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cursor.value.time)

    // Re-reads the store rather than the state, drops the event with that id, saves the list, then
    // refreshes the events state.
    ToolsDeleteConfirm(pendingDeleteId, "Delete event?") { id ->
        store.saveEvents(store.events().filter { it.id != id })
        reloadEvents(store, events)
    }

    ToolsScaffold(title = "Calendar", onBack = onBack) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Remembered without a key, so one action object holding the cursor state serves
                // every recomposition.
                IconButton(onClick = remember { PreviousMonthAction(cursor) }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous month")
                }
                Text(monthLabel, modifier = Modifier.weight(1f), textAlign = TextAlign.Center, fontWeight = FontWeight.SemiBold)
                IconButton(onClick = remember { NextMonthAction(cursor) }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next month")
                }
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(7),
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                content = CalendarGridContent(cells, selected, counts),
            )
            Text(selected.value ?: "", fontWeight = FontWeight.SemiBold)
            LazyColumn(
                Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = CalendarToolDayEventsContent(dayEvents, pendingDeleteId),
            )
        }
    }
}

/** The month of [month] as grid cells: nulls up to its first weekday, then "yyyy-MM-dd" per day. */
private fun calendarMonthCells(month: Calendar, dateFmt: SimpleDateFormat): List<String?> {
    val first = (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
    // With the first of the month on Wednesday (4) and Sunday (1) as the first day, (4-1+7)%7 = 3
    // blanks. With Monday (2) first, the result is 2. The +7 keeps the value non-negative: Sunday
    // with Monday first gives (1-2+7)%7 = 6.
    val lead = (first.get(Calendar.DAY_OF_WEEK) - first.firstDayOfWeek + 7) % 7
    // The actual maximum is 28 to 31, depending on the month and leap year.
    val days = first.getActualMaximum(Calendar.DAY_OF_MONTH)
    // Each day is formatted from a fresh clone, so first itself is never changed.
    return List(lead) { null } + (1..days).map { d ->
        dateFmt.format((first.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, d) }.time)
    }
}

/**
 * Keys items by event id, so ids must be unique within the list for the LazyColumn.
 */
internal object CalendarToolEventKey : (ToolEvent) -> Any {
    override fun invoke(event: ToolEvent): Any = event.id
}

internal object CalendarToolEventContentType : (ToolEvent) -> Any? {
    /**
     * Every event gets the same null content type.
     */
    override fun invoke(event: ToolEvent): Any? = null
}

/** Marks the event as awaiting delete confirmation. */
internal class CalendarToolDeleteRequest(
    private val event: ToolEvent,
    private val pendingDeleteId: MutableState<String?>,
) : () -> Unit {
    /**
     * Only records the id; the delete runs in the callback given to ToolsDeleteConfirm, which is
     * passed the same state.
     */
    override fun invoke() {
        setPendingDeleteId(pendingDeleteId, event.id)
    }
}

internal val CalendarToolDeleteIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Delete, "Delete") }
