/*
 * Click handler that passes this event's id and the shared pendingDeleteId state to
 * setPendingDeleteId.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ToolEvent

internal class DeleteEventAction(private val ev: ToolEvent, private val pendingDeleteId: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        setPendingDeleteId(pendingDeleteId, ev.id)
    }
}
