/*
 * Handles a request to delete one status. It first checks that the status carries a non-blank
 * uuid; if so, it runs DeleteStatusCoroutine in the given scope and passes along the repository
 * and the screen's shared state. The done callback takes a success flag and an optional message;
 * when the id is missing it is called at once with false.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StatusIdAction(
    private val scope: CoroutineScope,
    private val statuses: StatusRepository,
    private val myStatuses: MutableState<List<StatusDto>>,
    private val viewingMine: MutableState<Boolean>,
    private val composeFlash: MutableState<String?>,
    private val app: MessengerApp,
    private val muteStore: StatusMuteStore,
    private val feed: MutableState<List<StatusFeedGroupDto>>,
    private val loadBusy: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val mutedIds: MutableState<Set<Long>>,
    private val refreshing: MutableState<Boolean>,
) : (StatusDto, (Boolean, String?) -> Unit) -> Unit {
    override fun invoke(status: StatusDto, done: (Boolean, String?) -> Unit) {
        // A null, empty or whitespace-only uuid counts as missing; for example, "  " becomes null
        // here.
        val id = status.uuid?.takeIf { it.isNotBlank() }
        if (id != null) {
            // invoke returns as soon as the coroutine is launched, before any of the deletion work
            // runs.
            scope.launch {
                DeleteStatusCoroutine(
                    statuses,
                    id,
                    done,
                    myStatuses,
                    viewingMine,
                    composeFlash,
                    scope,
                    app,
                    muteStore,
                    feed,
                    loadBusy,
                    softWarn,
                    error,
                    mutedIds,
                    refreshing,
                ).invoke()
            }
        } else {
            done(false, "Missing status id")
        }
    }
}
