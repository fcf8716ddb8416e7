/*
 * Shows an in-chat search panel whose query text lives in a caller-owned MutableState: the field
 * writes every edit into it, and the caller reads it when onSearch fires. The keyboard's search
 * action and the search button both call onSearch. The caller runs the search and passes back busy
 * and hits. Tapping a hit hands its uuid to onHit, and the close button calls onClose.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.MessageSearchHitDto

/**
 * Search in the conversation (under the top bar): the query field, and the hits of the last
 * search; a hit jumps to its message ([onHit] gets its uuid), the close button hides the bar.
 */
@Composable
internal fun ChatSearchBar(
    query: MutableState<String>,
    hits: List<MessageSearchHitDto>,
    busy: Boolean,
    onSearch: () -> Unit,
    onHit: (String) -> Unit,
    onClose: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field takes all the row width that the two icon buttons leave, because of the
            // weight of 1f.
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Search this chat") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            )
            // Only this button is disabled while busy; the keyboard search action has no such
            // check.
            IconButton(onClick = onSearch, enabled = !busy) {
                Icon(Icons.Filled.Search, contentDescription = "Search")
            }
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.Close, contentDescription = "Close search")
            }
        }
        if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The hit list is capped at 220dp high, and longer result lists scroll inside it.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 220.dp)) {
            // Hits whose uuid is null or blank are dropped, so orEmpty below only satisfies the
            // nullable type. For example, three hits with one null uuid give two rows.
            items(hits.filter { !it.uuid.isNullOrBlank() }) { hit ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onHit(hit.uuid.orEmpty()) }
                        .padding(vertical = 6.dp),
                ) {
                    // A null body shows as empty text, and long bodies are cut to two lines with
                    // an ellipsis.
                    Text(
                        hit.body.orEmpty(),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Nulls are skipped before joining: a name and a time give "name · time", only
                    // a name gives just the name, and both null give an empty line.
                    Text(
                        listOfNotNull(hit.sender?.name, hit.createdAt).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
