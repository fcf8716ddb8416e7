/*
 * Click handler that only records this task's id as pending deletion in the shared state; it
 * deletes nothing itself.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ToolTask

internal class DailyTaskDeleteRequest(
    private val task: ToolTask,
    private val pendingDeleteId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setPendingDeleteId(pendingDeleteId, task.id)
    }
}
