package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ToolsDataStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Daily tasks: today's tasks (or all of them), a new task for today, done and delete per task. */
@Composable
internal fun DailyTasksToolScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val store = remember { ToolsDataStore(context) }
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    val tasks = remember { mutableStateOf(store.tasks()) }
    val draft = remember { mutableStateOf("") }
    val showAll = remember { mutableStateOf(false) }
    val pendingDeleteId = remember { mutableStateOf<String?>(null) }
    val todayLabel = remember { DailyTasksTodayLabel(showAll) }
    val allLabel = remember { DailyTasksAllLabel(showAll) }
    val visible = if (isShowAll(showAll)) tasks.value else tasks.value.filter { it.dueDate == today }

    ToolsDeleteConfirm(pendingDeleteId, "Delete task?") { id ->
        store.saveTasks(store.tasks().filter { it.id != id })
        reloadTasks(store, tasks)
    }

    ToolsScaffold(title = "Daily tasks", onBack = onBack) {
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = remember { DailyTasksShowTodayAction(showAll) }) { todayLabel.invoke(this) }
                    TextButton(onClick = remember { DailyTasksShowAllAction(showAll) }) { allLabel.invoke(this) }
                }
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = draft.value,
                        onValueChange = remember { DailyTasksDraftChangeHandler(draft) },
                        label = { Text("New task") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(onClick = remember { DailyTasksAddTaskAction(store, today, draft, tasks) }) { Text("Add") }
                }
            }
            items(visible, key = DailyTaskIdSelector) { task ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(
                        checked = task.done,
                        onCheckedChange = remember(task) { DailyTaskCompletedToggle(store, task, tasks) },
                    )
                    Text(
                        task.title,
                        modifier = Modifier.weight(1f),
                        textDecoration = if (task.done) TextDecoration.LineThrough else null,
                    )
                    IconButton(onClick = remember(task) { DailyTaskDeleteRequest(task, pendingDeleteId) }) {
                        Icon(Icons.Outlined.Delete, "Delete")
                    }
                }
            }
        }
    }
}

internal fun isShowAll(showAll: MutableState<Boolean>): Boolean = showAll.value

internal fun setShowAll(showAll: MutableState<Boolean>, value: Boolean) {
    showAll.value = value
}
