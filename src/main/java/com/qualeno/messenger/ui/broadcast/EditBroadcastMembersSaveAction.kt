/*
 * Saves the chosen member ids of one broadcast list. It sets busy, syncs in a coroutine on the
 * given scope, then calls onSaved or writes a readable message to errorState.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.BroadcastRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EditBroadcastMembersSaveAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val broadcast: BroadcastRepository,
    private val listUuid: String,
    private val selected: MutableState<Set<Long>>,
    private val onSaved: () -> Unit,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching so the UI shows saving at once; invoke itself does not check busy.
        busy.value = true
        scope.launch {
            // selected is read when the coroutine runs, and the set is sent as a list in its
            // iteration order.
            runCatching { broadcast.syncMembers(listUuid, selected.value.toList()) }
                .onSuccess {
                    // busy is cleared before onSaved in both outcomes.
                    busy.value = false
                    onSaved()
                }.onFailure { e ->
                    busy.value = false
                    errorState.value = friendlyBroadcastError(e)
                }
        }
    }
}
