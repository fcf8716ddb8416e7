/*
 * Renders a message inside a lazy list item, with Reload and Dismiss buttons below it. The Reload
 * button wraps all of the states, repositories and the reload function in an
 * UpdatesTabScreenReloadAction, so a click passes them unchanged to reload. The Dismiss button
 * passes error and softWarn to dismissStatusHonesty through a DismissStatusHonestyAction. The
 * composable reads loadBusy and refreshing only to enable or disable the buttons, and it writes no
 * state itself.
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

/**
 * Status footer for the Updates tab: the message with reload and dismiss buttons.
 * @param dismissStatusHonesty Clears this screen's [error] and [softWarn].
 */
@Composable
internal fun LazyItemScope.UpdatesTabScreenItem(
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
    refreshing: MutableState<Boolean>,
    reload: UpdatesTabScreenReload,
    dismissStatusHonesty: (MutableState<String?>, MutableState<String?>) -> Unit,
) {
    // The column indents the footer by 16dp on each side and 4dp above and below, and stacks the
    // message over the button row.
    Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text(
            msg,
            color = MaterialTheme.colorScheme.tertiary,
            style = MaterialTheme.typography.bodySmall,
        )
        // Each recomposition builds a new UpdatesTabScreenReloadAction, so a click always uses the
        // arguments from the latest call of this composable; the buttons sit 4dp apart.
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Reload is blocked while a load or a refresh is running.
            TextButton(
                onClick = UpdatesTabScreenReloadAction(
                    scope, feed, loadBusy, softWarn, error, app, muteStore, mutedIds,
                    statuses, channels, myStatuses, channelFeed, reload,
                ),
                enabled = !loadBusy.value && !refreshing.value,
            ) {
                Text("Reload")
            }
            // remember has no keys, so the action built on the first composition is kept and holds
            // the first error, softWarn and dismissStatusHonesty passed in; Dismiss stays enabled
            // during a refresh and is turned off only while loadBusy is true.
            TextButton(
                onClick = remember { DismissStatusHonestyAction(error, softWarn, dismissStatusHonesty) },
                enabled = !loadBusy.value,
            ) {
                Text("Dismiss")
            }
        }
    }
}
