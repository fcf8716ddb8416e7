/*
 * Checkbox handler for one task: it sets the done flag of each stored task with the same id to the
 * checked value, saves the list, then calls reloadTasks with the tasks state.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ToolTask
import com.qualeno.messenger.data.ToolsDataStore

internal class DailyTaskCompletedToggle(
    private val store: ToolsDataStore,
    private val task: ToolTask,
    private val tasks: MutableState<List<ToolTask>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        val updatedTask = task.id
        val updatedDone = checked
        // Tasks with other ids pass through unchanged; if no id matches, the list is saved as it
        // was.
        store.saveTasks(
            store.tasks().map { t ->
                if (t.id == updatedTask) t.copy(done = updatedDone) else t
            }
        )
        reloadTasks(store, tasks)
    }
}
