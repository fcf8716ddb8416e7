/*
 * Shows one community event as a card body: a bold title, falling back to Event, then up to three
 * muted detail lines.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.CommunityEventDto

@Composable
internal fun EventDetailsContent(ev: CommunityEventDto) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = ev.title ?: "Event",
            fontWeight = FontWeight.SemiBold,
        )
        // listOfNotNull drops absent fields, and takeIf turns a blank location or description into
        // null so it vanishes too, so an event with only a title renders a single line. startsAt
        // is shown exactly as received, and each line is cut off after two lines of wrapping.
        listOfNotNull(
            ev.startsAt?.let { "Starts $it" },
            ev.location?.takeIf { it.isNotBlank() },
            ev.description?.takeIf { it.isNotBlank() },
        ).forEach { line ->
            Text(
                text = line,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
