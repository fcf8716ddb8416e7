/*
 * Handles a mute toggle click for one user: it launches a coroutine that mutes or unmutes uid
 * through the store, locally or via the API, stores the resulting muted id set in mutedIds, and
 * clears the mute target without waiting for that coroutine.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MuteToggleClick(
    private val uid: Long?,
    private val scope: CoroutineScope,
    private val app: MessengerApp?,
    private val currentlyMuted: Boolean,
    private val muteStore: StatusMuteStore,
    private val mutedIds: MutableState<Set<Long>>,
    private val muteTarget: MutableState<StatusFeedGroupDto?>,
) : () -> Unit {
    override fun invoke() {
            // With a null uid nothing is toggled, but the target is still cleared.
            if (uid != null) {
                scope.launch {
                    val api = app?.container?.api
                    // Without an API connection the mute state is only toggled locally.
                    val next = if (api == null) {
                        if (currentlyMuted) muteStore.unmute(uid) else muteStore.mute(uid)
                        muteStore.mutedUserIds()
                    } else {
                        // The remote call's returned set is used as-is.
                        if (!currentlyMuted) muteStore.muteRemote(api, uid) else muteStore.unmuteRemote(api, uid)
                    }
                    mutedIds.value = next
                }
            }
            muteTarget.value = null
        }
}
