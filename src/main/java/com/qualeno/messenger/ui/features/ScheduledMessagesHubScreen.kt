/*
 * Collects scheduled messages from every direct and group conversation into one list sorted by
 * send time. Each row can open its conversation or cancel the message. A local load routine runs
 * on a remembered coroutine scope and fills three state values (loading, rows, error) that the
 * LazyColumn reads. Load runs once when the screen enters composition and again after each
 * successful cancel. A failure to fetch the conversation lists shows an error at the top of the
 * list, while a failure for one conversation's schedule only leaves out that conversation's rows.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduledMessagesHubScreen(
    chat: ChatRepository,
    onBack: () -> Unit,
    onOpenChat: (String, String, String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var rows by remember { mutableStateOf<List<ScheduledHubRow>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }

    // Rows build up in a local list and are assigned once at the end, so the screen never shows a
    // half-finished scan. If fetching the conversation lists throws, the loop never runs, rows
    // becomes empty and the error is set.
    fun load() {
        scope.launch {
            loading = true
            error = null
            val out = mutableListOf<ScheduledHubRow>()
            try {
                val chatsDefault = chat.conversations(false)
                val groupsDefault = chat.conversations(true)
                // When a conversation comes back from both calls, distinctBy keeps only its first
                // copy (the one from the false call), so its schedule is fetched and listed once.
                val all = (chatsDefault + groupsDefault).distinctBy { it.uuid }
                for (conv in all) {
                    // The first non-null of title, peer name and peer phone is used, and "Chat" is
                    // used when all three are null. The same string is shown in the row and passed
                    // to onOpenChat.
                    val title = conv.title ?: conv.peer?.name ?: conv.peer?.phone ?: "Chat"
                    val type = conv.type ?: "direct"
                    // A conversation whose scheduled list fails to load is skipped.
                    runCatching {
                        val scheduled = chat.listScheduled(conv.uuid)
                        out.addAll(
                            scheduled.map {
                                ScheduledHubRow(
                                    conversationUuid = conv.uuid,
                                    conversationTitle = title,
                                    conversationType = type,
                                    item = it,
                                )
                            },
                        )
                    }
                }
            } catch (t: Throwable) {
                error = ApiError.message(t)
            }
            // sendAt values are compared as plain strings, and a missing one counts as "", so rows
            // without a send time sort first.
            rows = out.sortedBy { it.item.sendAt ?: "" }
            loading = false
        }
    }

    // With Unit as its key, this effect runs only when the screen first enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) { load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Scheduled messages") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier =
                Modifier.fillMaxSize()
                    .padding(padding)
                    .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            error?.let { msg ->
                item {
                    Text(msg, color = MaterialTheme.colorScheme.error)
                }
            }
            // The empty notice is hidden while loading and when an error is set, so it does not
            // flash before the first load finishes.
            if (!loading && rows.isEmpty() && error == null) {
                item {
                    Text(
                        "No scheduled messages",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Rows without a message uuid are keyed by their conversation uuid joined to the send
            // time with a hyphen.
            items(rows, key = { it.item.uuid ?: "${it.conversationUuid}-${it.item.sendAt}" }) { row ->
                Row(
                    modifier =
                        Modifier.fillMaxWidth()
                            .clickable {
                                onOpenChat(
                                    row.conversationUuid,
                                    row.conversationTitle,
                                    row.conversationType,
                                )
                            }
                            .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            row.conversationTitle,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The body is cut to 120 characters before the two-line ellipsis applies,
                        // and a null body reads "(empty)".
                        Text(
                            row.item.body?.take(120) ?: "(empty)",
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // For a value shaped like yyyy-MM-ddTHH:mm:ss, the first 16 characters are
                        // kept and the T becomes a space, giving yyyy-MM-dd HH:mm. A null value
                        // shows a dash.
                        Text(
                            "Send at " + (row.item.sendAt?.take(16)?.replace('T', ' ') ?: "—"),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // Tapping does nothing when the message has no uuid. On success the whole list
                    // reloads; on failure only the error is set and the existing rows stay until
                    // the next load clears it.
                    IconButton(
                        onClick = {
                            val uuid = row.item.uuid ?: return@IconButton
                            scope.launch {
                                runCatching {
                                    chat.cancelScheduled(uuid)
                                }.onSuccess { load() }
                                    .onFailure { error = ApiError.message(it) }
                            }
                        },
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel scheduled message")
                    }
                }
            }
        }
    }
}
