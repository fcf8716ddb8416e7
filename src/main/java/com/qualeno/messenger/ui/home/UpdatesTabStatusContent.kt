/*
 * Renders one lazy-list item explaining an empty status feed: a load error, a refresh warning, or
 * simply no updates yet. It reads the shared error and softWarn states, so setting or clearing
 * either recomposes the message. When either is set it shows Try again, whose handler comes from
 * refreshUpdates with every repository and feed state the class holds, and Dismiss, whose handler
 * comes from clearErrors; both buttons are disabled while loadBusy is true.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto

import kotlinx.coroutines.CoroutineScope

/**
 * Empty or failed state of the status feed in the updates tab, with retry and dismiss
 * controls when loading went wrong.
 */
internal class UpdatesTabStatusContent(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val scope: CoroutineScope,
    private val feed: MutableState<List<StatusFeedGroupDto>>,
    private val loadBusy: MutableState<Boolean>,
    private val app: MessengerApp,
    private val store: StatusMuteStore,
    private val mutedIds: MutableState<Set<Long>>,
    private val statuses: StatusRepository,
    private val channels: ChannelRepository,
    private val myStatuses: MutableState<List<StatusDto>>,
    private val channelFeed: MutableState<List<ChannelPostDto>>,
) {
    /**
     * Declared on LazyItemScope, so it can only be called from an item block of a lazy list.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Reading both states once here subscribes this item to them and makes the headline
            // and the button row decide on the same values.
            val err = error.value
            val warn = softWarn.value
            Text(
                text = when {
                    // An error outranks a warning: with both set, the headline is still the load
                    // failure.
                    err != null -> "Status feed couldn't load"
                    warn != null -> "Couldn't refresh updates"
                    else -> "No status updates yet"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Shown only in the no-updates case, the same condition as the else branch above.
            if (err == null && warn == null) {
                Text(
                    "Updates from your contacts appear here. Long-press a row to mute.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // Exact complement of the hint condition, so each pass shows either the hint or the
            // buttons, never both.
            if (err != null || warn != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // refreshUpdates runs during composition and returns the click handler;
                    // without remember it is rebuilt on every recomposition of this item.
                    TextButton(
                        onClick = refreshUpdates(
                            scope = scope,
                            feed = feed,
                            loadBusy = loadBusy,
                            softWarn = softWarn,
                            error = error,
                            app = app,
                            store = store,
                            mutedIds = mutedIds,
                            statuses = statuses,
                            channels = channels,
                            myStatuses = myStatuses,
                            channelFeed = channelFeed,
                        ),
                        enabled = !loadBusy.value,
                    ) { Text("Try again") }
                    // With no keys, remember keeps the first handler built by clearErrors while
                    // this item stays composed; error and softWarn are fixed constructor vals.
                    TextButton(
                        onClick = remember { clearErrors(error, softWarn) },
                        enabled = !loadBusy.value,
                    ) { Text("Dismiss") }
                }
            }
        }
    }
}
