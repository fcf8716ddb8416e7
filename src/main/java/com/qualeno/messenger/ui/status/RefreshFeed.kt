/*
 * Callback that raises the refreshing flag and then calls reloadStatuses with all eleven held
 * states and services, in the same argument order ReloadFeed uses.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope

/** Marks the feed as refreshing and reloads it. */
internal class RefreshFeed(
    private val refreshing: MutableState<Boolean>,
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
) : () -> Unit {
    override fun invoke() {
        // The flag is set before the reload call so it is already true when reloadStatuses starts,
        // and the same holder is then passed to it as the last argument.
        writeRefreshing(refreshing, true)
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

/**
 * This setter is file-private and is used by invoke above.
 */
private fun writeRefreshing(refreshing: MutableState<Boolean>, value: Boolean) { refreshing.value = value }
