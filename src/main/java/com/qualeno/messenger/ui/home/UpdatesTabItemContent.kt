/*
 * Renders an inline error message for the updates feed and lets the user either rerun the load or
 * clear the message. Every state holder and repository it receives, except refreshing, goes
 * straight into UpdatesTabReloadAction, so Retry calls reload against the same state objects the
 * caller holds. Only error and softWarn go to the dismiss action. The loadBusy and refreshing
 * flags are read during composition, so both buttons switch between enabled and disabled as soon
 * as those flags change.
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

/** Feed error row: the message plus a reload button and a dismiss button. */
@Composable
internal fun LazyItemScope.UpdatesTabItemContent(
    msg: String,
    scope: CoroutineScope,
    feed: MutableState<List<StatusFeedGroupDto>>,
    loadBusy: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    app: MessengerApp,
    muteStore: StatusMuteStore,
    mutedIds: MutableState<Set<Long>>,
    statuses: StatusRepository,
    channels: ChannelRepository,
    myStatuses: MutableState<List<StatusDto>>,
    channelFeed: MutableState<List<ChannelPostDto>>,
    refreshing: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text(
            msg,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // A new reload action is built on each recomposition, unlike the remembered dismiss
            // action; it only holds references to its arguments. Retry is disabled while either a
            // load or a refresh is running, so a second reload cannot be started on top of one in
            // progress; refreshing is read only here and never passed to reload.
            TextButton(
                onClick = UpdatesTabReloadAction(
                    scope,
                    feed,
                    loadBusy,
                    softWarn,
                    error,
                    app,
                    muteStore,
                    mutedIds,
                    statuses,
                    channels,
                    myStatuses,
                    channelFeed
                ),
                enabled = !loadBusy.value && !refreshing.value
            ) {
                Text("Retry")
            }
            // remember has no keys, so this action keeps the error and softWarn holders from the
            // first composition of this row.
            val dismiss = remember { UpdatesTabDismissAction(error, softWarn) }
            // Unlike Retry, Dismiss checks only loadBusy, so the message can still be cleared
            // while a refresh is running.
            TextButton(onClick = dismiss, enabled = !loadBusy.value) {
                Text("Dismiss")
            }
        }
    }
}
