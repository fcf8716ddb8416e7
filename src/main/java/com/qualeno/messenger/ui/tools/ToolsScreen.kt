/*
 * Shows a scrollable tab row over every ToolsKind and, below it, the one tool screen that the
 * shared kind state selects; a tab click writes that state, and the when below recomposes to the
 * new tool. toolsKindLabel supplies each tab's text. ToolsDeleteConfirm is the confirm dialog the
 * tool screens place above their lists, driven by a nullable pending id, and the small helpers set
 * that id or refresh an events or tasks state from ToolsDataStore.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.data.ToolEvent
import com.qualeno.messenger.data.ToolTask
import com.qualeno.messenger.data.ToolsDataStore

/**
 * Tab 15: the tool of [kind], with a row over every [ToolsKind] (in the enum's order) to switch
 * between them.
 */
@Composable
fun ToolsScreen(
    container: AppContainer,
    kind: MutableState<ToolsKind>,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        // The selected index is the enum ordinal, so tab position must match the enum's
        // declaration order that entries iterates.
        ScrollableTabRow(selectedTabIndex = kind.value.ordinal, modifier = Modifier.fillMaxWidth()) {
            ToolsKind.entries.forEach { k ->
                Tab(
                    selected = kind.value == k,
                    onClick = { kind.value = k },
                    text = { Text(toolsKindLabel(k)) },
                )
            }
        }
        Box(Modifier.fillMaxSize()) {
            // Only the branch for the current kind is composed; switching tabs drops the previous
            // tool's remembered state.
            when (kind.value) {
                ToolsKind.Planner -> PlannerToolScreen(onBack = onBack)
                ToolsKind.StickyNote -> StickyNotesToolScreen(onBack = onBack)
                ToolsKind.DailyTask -> DailyTasksToolScreen(onBack = onBack)
                ToolsKind.Calendar -> CalendarToolScreen(onBack = onBack)
                ToolsKind.Reminder -> RemindersToolScreen(onBack = onBack)
                // Only the lock folder and the activity hub receive the container's api; the other
                // tools take just onBack.
                ToolsKind.LockFolder -> LockFolderScreen(container.api, onBack)
                ToolsKind.ActivityHub -> ActivityHubScreen(api = container.api, onBack = onBack)
                ToolsKind.LeadVerify -> LeadVerifyToolScreen(onBack = onBack)
            }
        }
    }
}

/**
 * An expression when over the enum must be exhaustive, so a new ToolsKind entry fails to compile
 * until it gets a label here.
 */
internal fun toolsKindLabel(kind: ToolsKind): String = when (kind) {
    ToolsKind.Planner -> "Planner"
    ToolsKind.StickyNote -> "Sticky notes"
    ToolsKind.DailyTask -> "Daily tasks"
    ToolsKind.Calendar -> "Calendar"
    ToolsKind.Reminder -> "Reminders"
    ToolsKind.LockFolder -> "Lock Folder"
    ToolsKind.ActivityHub -> "Activity hub"
    ToolsKind.LeadVerify -> "LeadVerify"
}

/** While an id is pending, asks before [onDelete] removes it; dismissing clears the id only. */
@Composable
internal fun ToolsDeleteConfirm(
    pendingDeleteId: MutableState<String?>,
    title: String,
    onDelete: (String) -> Unit,
) {
    // With no pending id, nothing is composed and the dialog is gone.
    val id = pendingDeleteId.value ?: return
    // Confirm runs onDelete with the captured id before clearing it, while dismissing or Cancel
    // only clears the id.
    AlertDialog(
        onDismissRequest = { pendingDeleteId.value = null },
        title = { Text(title) },
        confirmButton = {
            TextButton(
                onClick = {
                    onDelete(id)
                    pendingDeleteId.value = null
                },
            ) { Text("Delete") }
        },
        dismissButton = {
            TextButton(onClick = { pendingDeleteId.value = null }) { Text("Cancel") }
        },
    )
}

/**
 * A null id closes any open delete dialog.
 */
internal fun setPendingDeleteId(state: MutableState<String?>, id: String?) {
    state.value = id
}

/**
 * Replaces the state with a fresh read so filters such as the planner's day list recompute.
 */
internal fun reloadEvents(store: ToolsDataStore, events: MutableState<List<ToolEvent>>) {
    events.value = store.events()
}

/**
 * Same as reloadEvents, for the tasks list.
 */
internal fun reloadTasks(store: ToolsDataStore, tasks: MutableState<List<ToolTask>>) {
    tasks.value = store.tasks()
}
