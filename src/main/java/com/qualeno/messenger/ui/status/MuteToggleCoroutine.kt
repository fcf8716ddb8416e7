/*
 * Mutes or unmutes one user according to the mute flag, writes the resulting muted-id set into
 * mutedIds, and reports the outcome through done, with the ApiError message on failure.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.api.ApiError

internal class MuteToggleCoroutine(
    private val app: MessengerApp?,
    private val mute: Boolean,
    private val store: StatusMuteStore,
    private val userId: Long,
    private val mutedIds: MutableState<Set<Long>>,
    private val done: (Boolean, String?) -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        runCatching {
            // A null app, container or api all lead to the local-only branch.
            val api = app?.container?.api
            val next =
                if (api == null) {
                    // No API client available: update the local mute list only.
                    if (mute) store.mute(userId) else store.unmute(userId)
                    store.mutedUserIds()
                } else {
                    // The remote calls return the new set directly, so no separate mutedUserIds
                    // read is needed here.
                    if (mute) store.muteRemote(api, userId) else store.unmuteRemote(api, userId)
                }
            // Because this runs inside runCatching, mutedIds stays unchanged when a store call
            // throws, and done(true) follows only a completed assignment.
            setMutedIds(mutedIds, next)
        }.onSuccess { done(true, null) }
            .onFailure { e -> done(false, ApiError.message(e)) }
    }
}

private fun setMutedIds(mutedIds: MutableState<Set<Long>>, value: Set<Long>) { mutedIds.value = value }
