/*
 * A callback with no arguments that sets the shared retry-pending flag to false.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

internal class ClearRetryPendingAction(private val loadRetryPending: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setBroadcastListsLoadRetryPending(loadRetryPending, false)
    }
}
