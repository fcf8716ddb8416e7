/*
 * Adds one row per event of a day to a lazy column. It is itself a function taking LazyListScope,
 * so an instance can be passed wherever a list-building lambda is expected. Each row shows the
 * event title and a delete button. Pressing the button builds a CalendarToolDeleteRequest over the
 * shared pendingDeleteId state rather than removing the event directly. Keys and content types
 * come from CalendarToolEventKey and CalendarToolEventContentType, looked up by index into
 * dayEvents.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ToolEvent

internal class CalendarToolDayEventsContent(
    private val dayEvents: List<ToolEvent>,
    private val pendingDeleteId: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val items = dayEvents
        val keySelector: ((ToolEvent) -> Any)? = CalendarToolEventKey
        val state = pendingDeleteId
        val contentTypeSelector = CalendarToolEventContentType
        // Items are addressed by index, so count must match dayEvents.size: three events give the
        // lambdas indexes 0, 1 and 2. A key per event lets rows keep their state when the list is
        // reordered.
        lazyColumn.items(
            count = items.size,
            key = if (keySelector != null) { index -> keySelector(items[index]) } else null,
            contentType = { index -> contentTypeSelector(items[index]) }
        ) { index ->
            val event = items[index]
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the title all width left over after the icon button, which
                // pushes the button to the row's end.
                Text(
                    event.title,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                )

                // remember(event) reuses one click handler across recompositions and builds a new
                // one only when the event changes.
                IconButton(
                    onClick = remember(event) { CalendarToolDeleteRequest(event, state) },
                    content = CalendarToolDeleteIcon,
                )
            }
        }
    }
}
