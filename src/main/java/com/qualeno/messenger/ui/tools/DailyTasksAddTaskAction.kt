/*
 * Add-button handler: it trims the draft and, if text remains, stores a new undone task due today,
 * clears the draft and reloads the tasks state.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ToolTask
import com.qualeno.messenger.data.ToolsDataStore
import com.qualeno.messenger.ui.chat.setDraft

internal class DailyTasksAddTaskAction(
    private val store: ToolsDataStore,
    private val today: String,
    private val draft: MutableState<String>,
    private val tasks: MutableState<List<ToolTask>>,
) : () -> Unit {
    override fun invoke() {
        val text = getDraft(draft).trim()
        // A blank or whitespace-only draft adds nothing and is left as typed.
        if (text.isEmpty()) return
        val newTask = ToolTask(
            id = ToolsDataStore.newId(),
            title = text,
            done = false,
            dueDate = today,
        )
        // The new task goes before the existing ones, so the newest comes first.
        store.saveTasks(listOf(newTask) + store.tasks())
        setDraft(draft, "")
        reloadTasks(store, tasks)
    }
}

private fun getDraft(draft: MutableState<String>): String = draft.value
