/*
 * Adds the status screen's rows to the enclosing lazy list, in the order they appear on screen. A
 * header for the user's own statuses comes first. Next comes either an error or empty block, or a
 * hint. Then come labelled sections for each non-empty feed list. Rows never change the feeds
 * themselves; a tap only stores the tapped group in viewing or muteTarget, and the caller reacts
 * to that state.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope

// Content of the status screen's LazyColumn: own statuses, empty/error hints, then recent, viewed and muted feeds.
internal fun LazyListScope.StatusScreenLazyListContent(
    visibleFeed: List<StatusFeedGroupDto>,
    mutedFeed: List<StatusFeedGroupDto>,
    recentFeed: List<StatusFeedGroupDto>,
    viewedFeed: List<StatusFeedGroupDto>,
    myStatuses: MutableState<List<StatusDto>>,
    busy: MutableState<Boolean>,
    viewingMine: MutableState<Boolean>,
    composeHubOpen: MutableState<Boolean>,
    loadBusy: MutableState<Boolean>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    scope: CoroutineScope,
    app: MessengerApp,
    muteStore: StatusMuteStore,
    feed: MutableState<List<StatusFeedGroupDto>>,
    mutedIds: MutableState<Set<Long>>,
    statuses: StatusRepository,
    refreshing: MutableState<Boolean>,
    viewing: MutableState<StatusFeedGroupDto?>,
    muteTarget: MutableState<StatusFeedGroupDto?>,
) {
    // Emitted unconditionally, so the list always has at least this one row, even while loading or
    // on failure.
    item {
        MyStatusesHeader(
            myStatuses = myStatuses,
            busy = busy,
            viewingMine = viewingMine,
            composeHubOpen = composeHubOpen,
        )
    }
    // Needs loading to be finished and both the visible and the muted lists to be empty. While
    // loadBusy is true and nothing has arrived yet, only the header shows. ErrorContent is handed
    // the writable state holders rather than the derived lists.
    if (!loadBusy.value && visibleFeed.isEmpty() && mutedFeed.isEmpty()) {
        item {
            ErrorContent(
                error = error,
                softWarn = softWarn,
                scope = scope,
                app = app,
                muteStore = muteStore,
                feed = feed,
                loadBusy = loadBusy,
                mutedIds = mutedIds,
                statuses = statuses,
                myStatuses = myStatuses,
                refreshing = refreshing,
            )
        }
    } else if (visibleFeed.isEmpty() && mutedFeed.isNotEmpty()) {
        // Reached when every group the user can see is muted. This branch does not check loadBusy,
        // so the hint can show during a reload.
        item { StatusEmptyHint() }
    }
    // Each section's header is emitted only together with its rows, so an empty list leaves no
    // orphan title.
    if (recentFeed.isNotEmpty()) {
        item {
            Text(
                "Recent updates",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 4.dp, bottom = 8.dp),
            )
        }
        // Keys must be unique across the whole lazy list, not just this section. Any authorId may
        // therefore appear in only one of the recent, viewed and muted lists at a time.
        items(recentFeed, key = { it.authorId }) { group ->
            StatusFeedRow(
                group = group,
                isMuted = false,
                onOpen = { viewing.value = it },
                onMuteClick = { muteTarget.value = it },
            )
        }
    }
    if (viewedFeed.isNotEmpty()) {
        item {
            Text(
                "Viewed updates",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(vertical = 8.dp),
            )
        }
        // Uses the same open and mute callbacks as the recent rows; only the section title
        // differs.
        items(viewedFeed, key = { it.authorId }) { group ->
            StatusFeedRow(
                group = group,
                isMuted = false,
                onOpen = { viewing.value = it },
                onMuteClick = { muteTarget.value = it },
            )
        }
    }
    if (mutedFeed.isNotEmpty()) {
        item {
            Text(
                "Muted",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(vertical = 8.dp),
            )
        }
        // This is the only section that passes isMuted = true. It still writes to the same
        // muteTarget state, so whatever reads muteTarget has to tell muting from unmuting.
        items(mutedFeed, key = { it.authorId }) { group ->
            StatusFeedRow(
                group = group,
                isMuted = true,
                onOpen = { viewing.value = it },
                onMuteClick = { muteTarget.value = it },
            )
        }
    }
}
