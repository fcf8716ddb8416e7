/*
 * Shows the activity hub screen: an optional scope note, a Timeline/Trash tab switch with Refresh,
 * and one list. reload fills status, plans, timeline and trash in a single coroutine, one call
 * after another, writing into states created in the screen. The first effect and the Refresh
 * button both reach it, and the trash content is given the same states so its actions can update
 * the screen. The tab is a plain string compared against "timeline" and "trash".
 */
package com.qualeno.messenger.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.ActivityHubPlanDto
import com.qualeno.messenger.data.api.ActivityHubStatusResponse
import com.qualeno.messenger.data.api.ActivityHubTimelineItemDto
import com.qualeno.messenger.data.api.ActivityHubTrashItemDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The activity hub tool: the account's timeline and its trash, whose items can be restored
 * ([TrashItemsLazyContent], [ActivityHubRestoreTrashAction]).
 */
@Composable
fun ActivityHubScreen(
    api: MessengerApi,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val status = remember { mutableStateOf<ActivityHubStatusResponse?>(null) }
    val plans = remember { mutableStateOf<List<ActivityHubPlanDto>>(emptyList()) }
    // Any value other than "trash" renders the timeline list.
    val tab = remember { mutableStateOf("timeline") }
    val timeline = remember { mutableStateOf<List<ActivityHubTimelineItemDto>>(emptyList()) }
    val trash = remember { mutableStateOf<List<ActivityHubTrashItemDto>>(emptyList()) }
    val info = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Starts true, so the first frame shows "Loading…" instead of empty lists before the effect
    // runs.
    val loading = remember { mutableStateOf(true) }
    val exportInfo = remember { mutableStateOf<String?>(null) }

    // The Unit key runs the first load once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        reload(api, scope, error, loading, context, status, plans, tab, timeline, trash, info, exportInfo)
    }

    ToolsScaffold(
        title = "Activity hub",
        onBack = onBack,
    ) {
        Column(Modifier.fillMaxSize()) {
            status.value?.scopeNote?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FilterChip(
                    selected = tab.value == "timeline",
                    onClick = { tab.value = "timeline" },
                    label = { Text("Timeline") },
                )
                FilterChip(
                    selected = tab.value == "trash",
                    onClick = { tab.value = "trash" },
                    label = { Text("Trash") },
                )
                TextButton(
                    onClick = ReloadAction(api, scope, error, loading, context, status, plans, tab, timeline, trash, info, exportInfo),
                ) { Text("Refresh") }
            }
            Spacer(Modifier.height(8.dp))
            // While loading is true, the messages and the list are all hidden.
            if (loading.value) {
                Text("Loading…")
            } else {
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                info.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = if (tab.value == "trash") {
                        TrashItemsLazyContent(trash, scope, api, info, error, loading, context, status, plans, tab, timeline, exportInfo)
                    } else {
                        ActivityHubToolLazyColumnContent(timeline)
                    },
                )
            }
        }
    }
}

/** One timeline entry: its title (else its type) and when it happened. */
@Composable
internal fun ActivityHubCardContent(item: ActivityHubTimelineItemDto) {
    Column(Modifier.padding(10.dp)) {
        // The heading falls back from title to type, then to an empty string.
        Text(item.title ?: item.type ?: "", fontWeight = FontWeight.Medium)
        Text(item.at.orEmpty(), style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Loads the whole hub again: status, plans, timeline and trash. With no api nothing is launched,
 * so loading is cleared here.
 */
internal fun reload(
    api: MessengerApi?,
    scope: CoroutineScope,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    context: Context,
    statusState: MutableState<ActivityHubStatusResponse?>,
    plansState: MutableState<List<ActivityHubPlanDto>>,
    tabState: MutableState<String>,
    timelineState: MutableState<List<ActivityHubTimelineItemDto>>,
    trashState: MutableState<List<ActivityHubTrashItemDto>>,
    infoState: MutableState<String?>,
    exportInfoState: MutableState<String?>,
) {
    // With no api, the error is set and loading cleared synchronously, and no coroutine is
    // started.
    val a = api ?: run { errorState.value = "API unavailable"; loadingState.value = false; return }
    scope.launch {
        // Clears only the error; a message already in info stays shown.
        loadingState.value = true
        errorState.value = null
        // The four calls run in order. If the timeline call fails, status and plans already hold
        // new data while timeline and trash keep their old lists.
        runCatching {
            statusState.value = a.activityHubStatus()
            plansState.value = a.activityHubPlans().plans.orEmpty()
            timelineState.value = a.activityHubTimeline().items.orEmpty()
            trashState.value = a.activityHubTrash().items.orEmpty()
        }.onFailure { errorState.value = it.message ?: "Failed to load activity hub" }
        // Runs after both success and failure, because runCatching has already caught the
        // exception.
        loadingState.value = false
    }
}
