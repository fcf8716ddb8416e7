/*
 * Renders the contacts top-bar title, showing either a search field or a two-line heading
 * depending on the shared search-open flag. The query and search flag are the same state objects
 * that the navigation icon and actions change. Typing here updates the query that the navigation
 * icon later clears.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun ContactsScreenTitleContent(
    searchOpenState: MutableState<Boolean>,
    queryState: MutableState<String>,
    deviceCountState: MutableState<Int>,
) {
    if (searchOpenState.value) {
        val searchQuery = queryState.value
        // Each keystroke writes straight into queryState, which is the value the field reads back
        // on recomposition.
        val setSearchQuery: (String) -> Unit = { q -> queryState.value = q }
        val fillMaxWidthModifier = Modifier.fillMaxWidth()
        OutlinedTextField(
            value = searchQuery,
            onValueChange = setSearchQuery,
            modifier = fillMaxWidthModifier,
            placeholder = { Text("Search people") },
            singleLine = true,
        )
        // The early return stops the heading from also being drawn while search is open.
        return
    }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Contacts", fontWeight = FontWeight.SemiBold)
        // Any count of zero or less shows the sync prompt instead: 0 gives "Sync to find friends",
        // while 12 gives "12 contacts".
        val subtitle = if (deviceCountState.value > 0) {
            "${deviceCountState.value} contacts"
        } else {
            "Sync to find friends"
        }
        Text(
            subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
