/*
 * Deletes one status by uuid through the repository, then updates shared Compose state. On success
 * it removes the status from the own-status list, turns off own-status viewing once that list is
 * empty, sets a flash message, calls reloadStatuses with the same scope and state holders, and
 * reports done(true, null). On failure it writes the ApiError message to error and passes the same
 * text to done. The class is itself a suspend lambda, so it must be invoked from a coroutine.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope

internal class DeleteStatusCoroutine(
    private val statuses: StatusRepository,
    private val uuid: String,
    private val done: (Boolean, String?) -> Unit,
    private val myStatuses: MutableState<List<StatusDto>>,
    private val viewingMine: MutableState<Boolean>,
    private val composeFlash: MutableState<String?>,
    private val scope: CoroutineScope,
    private val app: MessengerApp?,
    private val store: StatusMuteStore,
    private val feed: MutableState<List<StatusFeedGroupDto>>,
    private val loadBusy: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val mutedIds: MutableState<Set<Long>>,
    private val refreshing: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Only exceptions from delete are caught here; anything thrown inside the onSuccess or
        // onFailure blocks propagates to the caller.
        runCatching { statuses.delete(uuid) }
            .onSuccess {
                // Drop the deleted status locally, leave the own-status viewer when none remain, then refresh.
                val rest = myStatuses.value.filter { it.uuid != uuid }
                // The filter keeps every status whose uuid differs, so with three statuses and one
                // match two remain and the viewer stays open; with a single status the list
                // becomes empty and viewingMine is cleared.
                setMyStatuses(myStatuses, rest)
                if (rest.isEmpty()) setViewingMine(viewingMine, false)
                setComposeFlash(composeFlash, "Status deleted")
                // done(true, null) follows only after reloadStatuses returns.
                reloadStatuses(
                    scope,
                    application = app,
                    store = store,
                    feed = feed,
                    loadBusy = loadBusy,
                    softWarn = softWarn,
                    error = error,
                    mutedIds = mutedIds,
                    statuses = statuses,
                    myStatuses = myStatuses,
                    refreshing = refreshing,
                )
                done(true, null)
            }
            .onFailure { e ->
                val msg = ApiError.message(e)
                setError(error, msg)
                done(false, msg)
            }
    }
}

/**
 * These setters are private to this file, so the same names declared in other files in the package
 * do not clash.
 */
private fun setMyStatuses(myStatuses: MutableState<List<StatusDto>>, value: List<StatusDto>) { myStatuses.value = value }

private fun setViewingMine(viewingMine: MutableState<Boolean>, value: Boolean) { viewingMine.value = value }

private fun setComposeFlash(composeFlash: MutableState<String?>, value: String?) { composeFlash.value = value }

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
