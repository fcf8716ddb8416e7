/*
 * Adapts a callback-style mute request (user id, mute flag, completion callback) to coroutines:
 * each call launches a new MuteToggleCoroutine in the given scope and returns at once.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StatusMuteStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MuteToggleHandler(
    private val scope: CoroutineScope,
    private val app: MessengerApp?,
    private val store: StatusMuteStore,
    private val mutedIds: MutableState<Set<Long>>,
) : (Long, Boolean, (Boolean, String?) -> Unit) -> Unit {
    override fun invoke(userId: Long, mute: Boolean, done: (Boolean, String?) -> Unit) {
        // done runs later, from inside the launched coroutine; if scope is cancelled first, done
        // may never be called.
        scope.launch {
            MuteToggleCoroutine(app, mute, store, userId, mutedIds, done).invoke()
        }
    }
}
