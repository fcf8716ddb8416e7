/*
 * Renders the body of the status screen: a loading row, a compose flash, warning and error banners
 * with Retry and Dismiss, then a lazy list with the user's own header, recent and viewed sections
 * or a fallback message, and a muted section. The caller owns every MutableState passed in, and
 * this function both reads and writes them. The retry and refresh buttons launch coroutines in the
 * given scope that reload the feed and write the results back into those holders. The feed lists
 * are split by the caller, so this code only chooses which of them to show. loadBusy disables the
 * buttons and row taps and dims the list.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on BoxScope, so it can only be called from inside a Box content lambda, although the
 * body uses no BoxScope members itself.
 */
@Composable
internal fun BoxScope.PullToRefreshContent(
    loadBusy: androidx.compose.runtime.MutableState<Boolean>,
    hadFeed: Boolean,
    error: androidx.compose.runtime.MutableState<String?>,
    softWarn: androidx.compose.runtime.MutableState<String?>,
    composeFlash: androidx.compose.runtime.MutableState<String?>,
    scope: CoroutineScope,
    app: MessengerApp,
    muteStore: StatusMuteStore,
    feed: androidx.compose.runtime.MutableState<List<StatusFeedGroupDto>>,
    mutedIds: androidx.compose.runtime.MutableState<Set<Long>>,
    statuses: StatusRepository,
    myStatuses: androidx.compose.runtime.MutableState<List<StatusDto>>,
    refreshing: androidx.compose.runtime.MutableState<Boolean>,
    visibleFeed: List<StatusFeedGroupDto>,
    mutedFeed: List<StatusFeedGroupDto>,
    recentFeed: List<StatusFeedGroupDto>,
    viewedFeed: List<StatusFeedGroupDto>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    viewingMine: androidx.compose.runtime.MutableState<Boolean>,
    composeHubOpen: androidx.compose.runtime.MutableState<Boolean>,
    viewing: androidx.compose.runtime.MutableState<StatusFeedGroupDto?>,
    muteTarget: androidx.compose.runtime.MutableState<StatusFeedGroupDto?>,
) {
    // The banners stack above the list, so each visible banner pushes the list down.
    Column(Modifier.fillMaxSize()) {
        // The progress row shows whenever loadBusy is true, whatever the feed holds, and hadFeed
        // only picks between "Refreshing" and "Loading".
        if (loadBusy.value) {
            Row(
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Text(
                    if (hadFeed) "Refreshing status updates…" else "Loading status updates…",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The compose flash only shows while no error or warning is pending.
        if (error.value == null && softWarn.value == null) {
            // Nothing here clears the flash, so it stays until the caller sets it to null.
            composeFlash.value?.let { msg ->
                Text(
                    msg,
                    Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        // The warning and error blocks are separate, so both can show at once if both are set, and
        // either Retry clears both.
        softWarn.value?.let { msg ->
            Text(
                msg,
                Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.tertiary,
            )
            Row(
                Modifier.padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Retry clears the banners and sets loadBusy before launching, so both buttons
                // disable at once and a second tap cannot start a parallel reload.
                TextButton(
                    onClick = {
                        softWarn.value = null
                        error.value = null
                        loadBusy.value = true
                        scope.launch {
                            // The feed loader is an ordinary argument, so it runs before softCatch
                            // is entered. The fallback lambda applies mutes to the current feed.
                            // On success the feed is replaced and both banners are cleared; on
                            // failure the warning is rewritten from the exception, with this fixed
                            // text as the fallback.
                            StatusRepository.softCatch(
                                app,
                                { muteStore.applyMutedIncoming(feed.value, mutedIds.value) },
                                statuses.loadFeedWithSelfHealing(app),
                            ).fold(
                                onSuccess = {
                                    feed.value = it
                                    softWarn.value = null
                                    error.value = null
                                },
                                onFailure = { ex ->
                                    softWarn.value = ex.asSoftError(
                                        "Some status channels could not be refreshed. Sync your chats or open Status again.",
                                    )
                                },
                            )
                            // Cleared after the feed step but before the own-status reload, so
                            // rows become tappable while that second load is still running.
                            loadBusy.value = false
                            // runCatching discards any exception from the own-status reload, so a
                            // throw there leaves myStatuses unchanged and still lets refreshing be
                            // reset below.
                            runCatching {
                                // changedOrCurrent receives the old list and the newly loaded one,
                                // and its result becomes the new myStatuses.
                                myStatuses.value = StatusRepository.changedOrCurrent(
                                    myStatuses.value,
                                    StatusRepository.softCatch(app, { myStatuses.value }, statuses.loadMyStatusWithRecovery(app)),
                                )
                            }
                            // Set last, only after both reloads have finished.
                            refreshing.value = false
                        }
                    },
                    enabled = !loadBusy.value,
                ) { Text("Retry") }
                // Dismiss only hides the banners and cancels nothing; it is disabled while a load
                // runs.
                TextButton(
                    onClick = {
                        softWarn.value = null
                        error.value = null
                    },
                    enabled = !loadBusy.value,
                ) { Text("Dismiss") }
            }
        }
        // Mirrors the warning block, but a failed retry writes to error with its own fallback text
        // and leaves softWarn null.
        error.value?.let { msg ->
            Text(
                msg,
                Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
            Row(
                Modifier.padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = {
                        error.value = null
                        softWarn.value = null
                        loadBusy.value = true
                        scope.launch {
                            StatusRepository.softCatch(
                                app,
                                { muteStore.applyMutedIncoming(feed.value, mutedIds.value) },
                                statuses.loadFeedWithSelfHealing(app),
                            ).fold(
                                onSuccess = {
                                    feed.value = it
                                    error.value = null
                                    softWarn.value = null
                                },
                                onFailure = { ex ->
                                    error.value = ex.asSoftError("Could not load status updates. Try again in a moment.")
                                },
                            )
                            // As in the warning Retry, the list unlocks before the own-status
                            // reload.
                            loadBusy.value = false
                            runCatching {
                                myStatuses.value = StatusRepository.changedOrCurrent(
                                    myStatuses.value,
                                    StatusRepository.softCatch(app, { myStatuses.value }, statuses.loadMyStatusWithRecovery(app)),
                                )
                            }
                            refreshing.value = false
                        }
                    },
                    enabled = !loadBusy.value,
                ) { Text("Retry") }
                TextButton(
                    onClick = {
                        error.value = null
                        softWarn.value = null
                    },
                    enabled = !loadBusy.value,
                ) { Text("Dismiss") }
            }
        }
        // Dimmed to 55 percent opacity during a load, with 96 dp left empty below the last item.
        LazyColumn(
            Modifier.fillMaxSize().alpha(if (loadBusy.value) 0.55f else 1f),
            contentPadding = PaddingValues(bottom = 96.dp),
        ) {
            // The own-status header is always the first item, in every feed state.
            item { MyStatusesHeader(myStatuses, busy, viewingMine, composeHubOpen) }

            // The branch tests visibleFeed, while the rows come from recentFeed and viewedFeed,
            // both of which the caller derives.
            if (visibleFeed.isNotEmpty()) {
                item { SectionTitle(Icons.Default.Search, "Recent updates") }
                // Lazy keys must be unique across the whole list, so a contact must not appear in
                // both recentFeed and viewedFeed.
                items(recentFeed, key = { it.contact.id }) { g ->
                    StatusFeedRow(
                        g,
                        onOpen = { viewing.value = g },
                        onLongPress = { muteTarget.value = g },
                        interactionEnabled = !loadBusy.value,
                    )
                }
                // The viewed section is nested here, so it can only show when visibleFeed is
                // non-empty.
                if (viewedFeed.isNotEmpty()) {
                    item { SectionTitle(Icons.Default.Search, "Viewed updates") }
                    items(viewedFeed, key = { it.contact.id }) { g ->
                        StatusFeedRow(
                            g,
                            onOpen = { viewing.value = g },
                            onLongPress = { muteTarget.value = g },
                            interactionEnabled = !loadBusy.value,
                        )
                    }
                }
            } else if (loadBusy.value) {
                // Placeholder for a load with no visible rows; the same wording as the top
                // progress row.
                item {
                    Text(
                        if (hadFeed) "Refreshing status updates…" else "Loading status updates…",
                        Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else if (myStatuses.value.isNotEmpty() && error.value == null && softWarn.value == null) {
                // Shown only when the user has own statuses, nothing is loading and no banner is
                // set; otherwise the empty-state text below shows instead.
                item {
                    Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                        Text(
                            "You have status updates, but recent updates are still loading.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    Row(Modifier.padding(horizontal = 12.dp)) {
                        // Unlike Retry, this button is never disabled. Once tapped, loadBusy
                        // switches the branch to the loading placeholder, so the button leaves the
                        // screen.
                        TextButton(
                            onClick = {
                                loadBusy.value = true
                                softWarn.value = null
                                error.value = null
                                scope.launch {
                                    // Only success is handled, by replacing the feed; a failure is
                                    // silently dropped. No own-status reload happens, and
                                    // refreshing is not touched.
                                    StatusRepository.softCatch(
                                        app,
                                        { muteStore.applyMutedIncoming(feed.value, mutedIds.value) },
                                        statuses.loadFeedWithSelfHealing(app),
                                    ).onSuccess { feed.value = it }
                                    // Restores the branch choice, so the hint and this button come
                                    // back if the feed is still empty.
                                    loadBusy.value = false
                                }
                            },
                        ) { Text("Refresh") }
                    }
                }
            } else {
                // Also reached when the user has own statuses but a banner is set, because the
                // branch above requires both banners to be null.
                item {
                    Text(
                        "No status updates yet. Status from contacts (and yours) appears here after sync.",
                        Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // The muted section renders after whichever branch above was taken, even when
            // visibleFeed is empty.
            if (mutedFeed.isNotEmpty()) {
                item { SectionTitle(Icons.Default.Block, "Muted from status notifications") }
                // The "m-" prefix keeps muted keys apart from the plain ids above. For example,
                // contact 7 gets the key 7 in recent and "m-7" here, so a contact in both lists
                // does not collide.
                items(mutedFeed, key = { "m-${it.contact.id}" }) { g ->
                    val body =
                        if (g.isMine) {
                            "Never receive this contact’s status – tap to open story viewer"
                        } else {
                            "Tap to open story viewer"
                        }
                    // overrideSubtitleLine replaces the row's subtitle with the text chosen from
                    // isMine, while open and long-press behave as in the other sections.
                    StatusFeedRow(
                        g,
                        onOpen = { viewing.value = g },
                        onLongPress = { muteTarget.value = g },
                        overrideSubtitleLine = body,
                        interactionEnabled = !loadBusy.value,
                    )
                }
            }
        }
    }
}
