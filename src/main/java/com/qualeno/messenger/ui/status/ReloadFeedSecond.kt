/*
 * Behaves the same as ReloadFeed: a callback that forwards its held states and services to
 * reloadStatuses and leaves the refreshing flag as it is.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope

/**
 * Being private to this file, it cannot reuse ReloadFeed and keeps its own copy of the eleven
 * fields.
 */
private class ReloadFeedSecond(
    private val scope: CoroutineScope,
    private val app: MessengerApp,
    private val muteStore: StatusMuteStore,
    private val feed: MutableState<List<StatusFeedGroupDto>>,
    private val loadBusy: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val mutedIds: MutableState<Set<Long>>,
    private val statuses: StatusRepository,
    private val myStatuses: MutableState<List<StatusDto>>,
    private val refreshing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Swapping softWarn with error, or loadBusy with refreshing, would compile yet route feed
        // messages or flags to the wrong state.
        reloadStatuses(
            scope,
            app,
            muteStore,
            feed,
            loadBusy,
            softWarn,
            error,
            mutedIds,
            statuses,
            myStatuses,
            refreshing,
        )
    }
}
