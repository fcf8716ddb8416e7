/*
 * Renders a centred block of guidance text whose wording depends on two shared message states. The
 * title checks the error first, then the soft warning. Either message being set changes the body
 * text and shows a row of two buttons. "Try again" hands every held state and service to
 * reloadStatuses. "Dismiss" passes both message states to dismissFeedHonesty. Both buttons are
 * disabled while the load-busy flag is true.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope

/** Empty or failed feed guidance, with retry and dismiss while the feed is in an error state. */
internal class StatusItemContent(
    private val errorState: MutableState<String?>,
    private val softWarnState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val app: MessengerApp,
    private val muteStore: StatusMuteStore,
    private val feedState: MutableState<List<StatusFeedGroupDto>>,
    private val loadBusyState: MutableState<Boolean>,
    private val mutedIdsState: MutableState<Set<Long>>,
    private val statuses: StatusRepository,
    private val myStatusesState: MutableState<List<StatusDto>>,
    private val refreshingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) { Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Title priority: a non-null error wins even when a soft warning is also set. For example,
        // error = "timeout" with softWarn = "stale" gives "Status feed couldn't load". Only when
        // the error is null does the soft warning pick "Couldn't refresh updates".
        Text(
            if (errorValue(errorState) != null) "Status feed couldn't load"
            else if (softWarnValue(softWarnState) != null) "Couldn't refresh updates"
            else "No status updates yet",
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        // The body separates only trouble from no trouble: either message being non-null selects
        // the same line, so error and soft warning read alike here.
        Text(
            if (errorValue(errorState) != null || softWarnValue(softWarnState) != null) {
                "Contacts' real updates appear here when the feed loads."
            } else {
                "Updates from your contacts appear here. Use Status privacy to choose who sees yours."
            },
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
        )
        // The buttons exist only while some message is set, so a feed with nothing to report shows
        // text alone.
        if (errorValue(errorState) != null || softWarnValue(softWarnState) != null) {
            Row(
                modifier = Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // All eleven constructor values are forwarded, but reloadStatuses takes
                // softWarnState before errorState, unlike the constructor. Keep that order when
                // editing the call.
                TextButton(
                    onClick = { reloadStatuses(scope, app, muteStore, feedState, loadBusyState, softWarnState, errorState, mutedIdsState, statuses, myStatusesState, refreshingState) },
                    enabled = !busyValue(loadBusyState),
                    content = { Text("Try again") },
                )
                // Dismiss uses the same busy gate as Try again, so the messages cannot be cleared
                // while a load is marked busy.
                TextButton(
                    onClick = { dismissFeedHonesty(errorState, softWarnState) },
                    enabled = !busyValue(loadBusyState),
                    content = { Text("Dismiss") },
                )
            }
        }
    }
    }
}

/**
 * These readers return the current state value. Because they are called during composition,
 * Compose recomposes this block whenever the error, warning or busy state changes.
 */
private fun errorValue(error: MutableState<String?>): String? = error.value

private fun softWarnValue(softWarn: MutableState<String?>): String? = softWarn.value

private fun busyValue(busy: MutableState<Boolean>): Boolean = busy.value
