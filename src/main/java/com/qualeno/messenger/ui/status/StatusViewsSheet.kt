/*
 * Shows a modal bottom sheet listing who viewed one status, loading the list through the caller's
 * suspend fetcher when it opens and again on Retry. Shared Compose state splits failures two ways:
 * with a list on screen, a failed refresh keeps the old viewers and shows a soft warning, and with
 * nothing to show it sets a hard error. A job handle lets each reload cancel the one before it.
 * StatusViewerRow draws each entry. The top-level reloadViewers and dismissHonesty do the same
 * work on states passed in by the caller, with no job tracking.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StatusViewerDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Who viewed a status (human-readable `viewedAt`) — QualeNo receipts only (no claim to mirror Meta’s viewer list).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatusViewsSheet(
    statusUuid: String,
    viewCountHint: Int? = null,
    fetchViewers: suspend (String) -> List<StatusViewerDto>,
    onDismiss: () -> Unit,
    formatViewedAt: (String) -> String = { it },
) {
    // Last successful list. A failed refresh never empties it; only a successful fetch replaces
    // it.
    val viewers = remember { mutableStateOf<List<StatusViewerDto>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Warning shown above a kept list after a failed refresh. The local dismissHonesty can also
    // move a hard error here, which is the only way it becomes non-null while the list is empty.
    val softError = remember { mutableStateOf<String?>(null) }
    // The running load, kept so the next reload can cancel it before starting its own.
    val fetchJob = remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Read once per composition. The local reload captures this value, so its check uses the list
    // state from the composition that defined it.
    val hasList = viewers.value.isNotEmpty()

    // Sets the loading flag and clears the warning at once, so the header switches to loading text
    // before the fetch starts.
    fun reload() {
        loading.value = true
        softError.value = null
        // With a list shown, any hard error is left as it is rather than cleared here.
        if (!hasList) {
            error.value = null
        }
        // Cancelling the older job keeps a slower, older response from overwriting a newer one.
        fetchJob.value?.cancel()
        fetchJob.value = scope.launch {
            // A cancel during this 40 ms pause stops the job before the fetch is ever made.
            delay(40)
            // runCatching also catches the CancellationException thrown by a cancelled fetch. The
            // ensureActive calls rethrow it, so a superseded job writes nothing, not even loading
            // = false, and leaves that flag to the newer job.
            runCatching { fetchViewers(statusUuid) }
                .onSuccess {
                    ensureActive()
                    viewers.value = it
                    error.value = null
                    softError.value = null
                }.onFailure { e ->
                    ensureActive()
                    // If ApiError gives back a blank message, the fixed fallback text is used.
                    val userMsg = ApiError.message(e).ifBlank { "Couldn't load viewers." }
                    // This reads the current list, not hasList. For example, with 3 viewers shown
                    // a failure sets only the soft warning; with none it sets the hard error to
                    // userMsg.
                    if (viewers.value.isNotEmpty()) {
                        softError.value = "Couldn't refresh · showing last viewers"
                        error.value = null
                    } else {
                        softError.value = null
                        error.value = userMsg
                    }
                }
            // Reached after either outcome, but only by a job that was not cancelled.
            loading.value = false
        }
    }

    // Runs on first composition and again whenever statusUuid changes; a change restarts the
    // effect, and reload cancels the old fetch.
    LaunchedEffect(statusUuid) { reload() }

    // Hides both banners but leaves the list and the loading flag as they are. A failed load with
    // no list stays as the soft message, so the empty state says so and offers Retry.
    fun dismissHonesty() {
        softError.value = error.value?.takeIf { viewers.value.isEmpty() }
        error.value = null
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 480.dp)
                .padding(bottom = 24.dp),
        ) {
            Text(
                "Viewed by",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            val count = viewers.value.size
            // The first matching branch wins, so order matters. With 5 viewers during a load the
            // text is "Refreshing viewers…". With count 3, hint 10 and no errors it is "3 shown ·
            // 10 total views". With hint 3 and count 3 it falls through to "3 viewers".
            val subtitle =
                when {
                    loading.value && hasList ->
                        "Refreshing viewers…"
                    loading.value -> "Loading viewers…"
                    (error.value ?: softError.value) != null && !hasList -> "Couldn’t load viewers"
                    softError.value != null && hasList ->
                        "$count shown · last list"
                    viewCountHint != null && viewCountHint > count && count > 0 ->
                        "$count shown · $viewCountHint total views"
                    // With an empty list, any error or warning has already matched the "Couldn't
                    // load" branch above.
                    count == 0 && !loading.value && error.value == null -> "No views yet"
                    count == 1 -> "1 viewer"
                    count > 1 -> "$count viewers"
                    else -> ""
                }
            Text(
                subtitle,
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                "Only you see this list. People who can’t see your status (privacy audience) won’t appear here.",
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                "Not Meta Status viewers · QualeNo contacts only · list may lag briefly after views.",
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.85f),
                style = MaterialTheme.typography.labelSmall,
            )
            // Only the first load, with nothing yet on screen, takes the full-height spinner;
            // later loads keep the list and show the small row below instead.
            if (loading.value && !hasList) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(140.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 2.dp)
                        Text(
                            "Loading views…",
                            modifier = Modifier.padding(top = 10.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            } else {
                if (loading.value && hasList) {
                    Row(
                        Modifier
                            .padding(horizontal = 20.dp)
                            .padding(bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                        Text(
                            "Refreshing viewers…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The hard error banner appears only without a list, matching the failure path in
                // reload, which sets it only then.
                error.value?.takeIf { !hasList }?.let { msg ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .padding(bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            msg,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f),
                        )
                        // Retry and Dismiss are disabled while a load runs, so neither can fire
                        // until the current job ends.
                        TextButton(onClick = { reload() }, enabled = !loading.value) {
                            Text("Retry")
                        }
                        TextButton(onClick = { dismissHonesty() }, enabled = !loading.value) {
                            Text("Dismiss")
                        }
                    }
                }
                // Suppressed whenever a hard error is present, so at most one banner shows at a
                // time; without a list the empty state shows it instead.
                softError.value?.takeIf { error.value == null && hasList }?.let { msg ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .padding(bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            msg,
                            color = MaterialTheme.colorScheme.tertiary,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f),
                        )
                        TextButton(onClick = { reload() }, enabled = !loading.value) {
                            Text("Retry")
                        }
                        TextButton(onClick = { dismissHonesty() }, enabled = !loading.value) {
                            Text("Dismiss")
                        }
                    }
                }
                when {
                    // Empty state: no load running, no viewers and no hard error. Here softError
                    // can only come from Dismiss moving the error over, so the heading and the
                    // Retry button follow it.
                    !loading.value &&
                        viewers.value.isEmpty() &&
                        error.value == null -> {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 20.dp),
                        ) {
                            Text(
                                if (softError.value != null) "Couldn’t load viewers" else "No views yet",
                                style = MaterialTheme.typography.titleSmall,
                            )
                            Spacer(Modifier.height(6.dp))
                            Text(
                                "When contacts who can see this update open it, they’ll show up here.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            if (softError.value != null) {
                                TextButton(
                                    onClick = { reload() },
                                    modifier = Modifier.padding(top = 8.dp),
                                    enabled = !loading.value,
                                ) {
                                    Text("Retry")
                                }
                            }
                        }
                    }
                    viewers.value.isNotEmpty() -> {
                        LazyColumn {
                            items(viewers.value) { row ->
                                StatusViewerRow(
                                    dto = row,
                                    viewedLabel = remember(row.viewedAt, formatViewedAt) { formatViewedAt(row.viewedAt.orEmpty()) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One viewer line: a round avatar or initial, then the chosen name and the given time label.
 */
@Composable
internal fun StatusViewerRow(dto: StatusViewerDto, viewedLabel: String) {
    val u = dto.user
    // The name falls back to the phone number and then to "Contact". For example, a blank name
    // with a blank phone, or a null user, shows "Contact" with the initial "C".
    val name = u?.name?.takeIf { it.isNotBlank() } ?: u?.phone?.takeIf { it.isNotBlank() } ?: "Contact"
    val initial = name.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // A non-blank avatar URL is loaded and cropped to fill the 44 dp circle; otherwise the
            // initial sits on the primaryContainer background.
            if (!u?.avatarUrl.isNullOrBlank()) {
                AsyncImage(
                    model = u?.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Text(initial, style = MaterialTheme.typography.titleSmall)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                name,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
            Text(
                viewedLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Reloads the viewers of [statusUuid], keeping a list already shown: a failure with viewers on
 * screen sets only the soft message, without them the error.
 */
internal fun reloadViewers(
    hasList: Boolean,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    fetchViewers: suspend (String) -> List<StatusViewerDto>,
    statusUuid: String,
    viewers: MutableState<List<StatusViewerDto>>,
) {
    // Unlike the sheet's local reload, this one keeps no job handle, so earlier launches are not
    // cancelled and whichever call finishes last writes the state.
    loading.value = true
    softWarn.value = null
    // hasList comes from the caller. With a list shown, an existing hard error is kept.
    if (!hasList) {
        error.value = null
    }
    scope.launch {
        delay(40)
        runCatching { fetchViewers(statusUuid) }
            .onSuccess {
                viewers.value = it
                error.value = null
                softWarn.value = null
            }.onFailure { e ->
                val userMsg = ApiError.message(e).ifBlank { "Couldn't load viewers." }
                // The outcome depends on the list at failure time. With viewers present, only
                // softWarn is set and the error is cleared; with none, the error carries the
                // ApiError text or the fallback.
                if (viewers.value.isNotEmpty()) {
                    softWarn.value = "Couldn't refresh · showing last viewers"
                    error.value = null
                } else {
                    softWarn.value = null
                    error.value = userMsg
                }
            }
        // Cleared after both success and failure.
        loading.value = false
    }
}

/** Hides the viewers sheet's error and warning. */
internal fun dismissHonesty(error: MutableState<String?>, softWarn: MutableState<String?>) {
    // Unlike the sheet's local dismissHonesty, this clears both messages even when no list is
    // shown, so the empty state then reads "No views yet".
    error.value = null
    softWarn.value = null
}
