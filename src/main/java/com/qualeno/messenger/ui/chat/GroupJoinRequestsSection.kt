/*
 * Renders an admin panel that switches a group's join mode between "open" and "approval" and lists
 * pending join requests, each with Reject and Approve buttons. The composable keeps all UI state
 * in remembered MutableState holders and passes them to top-level helpers. reloadRequests fetches
 * the list, and applyMembershipModeChange sends the new mode and, when switching to approval,
 * reloads the list. Network calls run in the composition's coroutine scope, and each helper clears
 * its busy flag once its call ends, whether it succeeded or failed. While actionId or modeBusy is
 * set, the chips and Refresh are disabled, and so are the row buttons when a row action is
 * running. friendlyJoinError turns failures into short messages, which appear as inline retry
 * hints and also go to onError.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.GroupJoinRequestDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lets group admins choose who can join and review pending join requests.
 *
 * @param pendingCount Pending request count reported by the server; shown when it differs from the loaded list.
 */
@Composable
fun GroupJoinRequestsSection(
    chat: ChatRepository,
    conversationUuid: String,
    membershipMode: String,
    pendingCount: Int,
    enabled: Boolean,
    onModeChanged: (String) -> Unit,
    onBanner: (String) -> Unit,
    onError: (String) -> Unit,
    onMembersChanged: () -> Unit,
) {
    // Returning before any remember call means nothing is created or loaded while disabled. If
    // enabled later becomes true again, every holder below starts fresh, so the list begins empty
    // and the load effect runs anew.
    if (!enabled) return

    // Keyed on membershipMode, so a new value from the caller replaces the local choice, and a
    // blank value is treated as "open". The local copy changes only after the server accepts a
    // change, never optimistically.
    var mode by remember(membershipMode) { mutableStateOf(membershipMode.ifBlank { "open" }) }
    // Holds only entries with a non-null id after any successful reload, because reloadRequests
    // filters out the others.
    val requests = remember { mutableStateOf<List<GroupJoinRequestDto>>(emptyList()) }
    // Set to true only by a reload started with showBusy. Any reload sets it back to false when it
    // finishes, and while it is true the Refresh button is disabled.
    val loading = remember { mutableStateOf(false) }
    // Guards against overlapping mode changes: applyMembershipModeChange returns at once while
    // this is true, and the chips are disabled.
    val modeBusy = remember { mutableStateOf(false) }
    // Becomes true after a failed mode change and drives the "Join mode not refreshed" row. A
    // later success or Dismiss clears it.
    val modeRetryPending = remember { mutableStateOf(false) }
    // Set to the requested mode before the network call and cleared only on success or Dismiss, so
    // Retry can resend the exact target after a failure.
    val modeRetryTarget = remember { mutableStateOf<String?>(null) }
    // Id of the request whose approve or reject is in flight; null means idle. Any non-null value
    // disables the chips, Refresh, and every row's buttons, and shows the spinner on the matching
    // row.
    val actionId = remember { mutableStateOf<Long?>(null) }
    // Message from the last failed reload. A reload sets it back to null when it starts and again
    // when it succeeds.
    val listError = remember { mutableStateOf<String?>(null) }
    /** Last reload failed — show Retry CTA instead of misleading "No pending". */
    val listRetryPending = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // The id and approve flag of the last applyDecision attempt. They survive a failure so
    // retryJoinAction can repeat exactly that call.
    val actionRetryId = remember { mutableStateOf<Long?>(null) }
    val actionRetryApprove = remember { mutableStateOf(false) }
    // Becomes true when an applyDecision call fails, and is cleared on success or when the input
    // is invalid.
    val actionRetryPending = remember { mutableStateOf(false) }
    val actionLocalError = remember { mutableStateOf<String?>(null) }

    // Binds this section's state holders into reloadRequests. Passing showBusy = false refreshes
    // without turning on the loading spinner.
    fun reload(showBusy: Boolean = true) =
        reloadRequests(
            conversationUuid,
            scope,
            listError,
            listRetryPending,
            loading,
            chat,
            requests,
            showBusy,
        )

    // Passes mode as a getter and setter lambda so the helper reads the delegated value at call
    // time and writes the confirmed value back after the server succeeds.
    fun applyMembershipMode(target: String) =
        applyMembershipModeChange(
            conversationUuid,
            scope,
            modeBusy,
            { mode },
            { mode = it },
            modeRetryTarget,
            chat,
            onModeChanged,
            onBanner,
            modeRetryPending,
            listError,
            listRetryPending,
            loading,
            requests,
            onError,
            target,
        )

    // Rejects a blank conversation or a non-positive id before any network call. For example,
    // requestId 0 sets the unavailable message, reports it through onError, and returns.
    fun applyDecision(requestId: Long, approve: Boolean) {
        if (conversationUuid.isBlank() || requestId <= 0L) {
            actionLocalError.value = "Join request unavailable — can’t update right now."
            actionRetryPending.value = false
            // The elvis fallback only satisfies nullability, because actionLocalError was set two
            // lines above.
            onError(actionLocalError.value ?: "")
            return
        }
        // The retry target is recorded before launching, so a failure inside the coroutine still
        // leaves retryJoinAction something to repeat.
        actionRetryId.value = requestId
        actionLocalError.value = null
        actionId.value = requestId
        actionRetryApprove.value = approve
        scope.launch {
            // The display name comes from the list as it stands before the call, which is also
            // before the entry is removed on success. It falls back from name to phone to "User",
            // and only a null value triggers each fallback, not an empty string.
            val userName = requests.value.firstOrNull { it.id == requestId }?.user?.name
                ?: requests.value.firstOrNull { it.id == requestId }?.user?.phone
                ?: "User"
            runCatching {
                if (approve) chat.approveJoinRequest(conversationUuid, requestId)
                else chat.rejectJoinRequest(conversationUuid, requestId)
            }.onSuccess { result ->
                if (approve) {
                    // A non-blank rotateHint from the server replaces the default approval banner
                    // text. A blank or null hint falls back to the default.
                    val rotate = result.rotateHint?.takeIf { it.isNotBlank() }
                    onBanner(rotate ?: "Approved $userName — rotate group sender keys")
                } else {
                    onBanner("Rejected $userName")
                }
                // Dropping the entry locally makes the row vanish at once. The background reload
                // below then replaces the list with the server's copy.
                requests.value = requests.value.filterNot { it.id == requestId }
                actionRetryPending.value = false
                actionRetryId.value = null
                actionLocalError.value = null
                // showBusy = false keeps the list on screen instead of switching to the loading
                // branch while the server copy is fetched.
                reload(showBusy = false)
                onMembersChanged()
            }.onFailure { e ->
                val msg = friendlyJoinError(e)
                actionLocalError.value = msg
                actionRetryPending.value = true
                onError(msg)
            }
            // Cleared after either outcome, which re-enables all row buttons, the chips, and
            // Refresh.
            actionId.value = null
        }
    }

    /** Repeats the last approve/reject that did not succeed. */
    fun retryJoinAction() {
        // Returns without doing anything when no failed attempt has been recorded.
        val requestId = actionRetryId.value ?: return
        applyDecision(requestId, actionRetryApprove.value)
    }

    // Runs again whenever one of the three keys changes. The list is fetched only in approval mode
    // or when the server reports pending requests. For example, mode "open" with pendingCount 0
    // loads nothing, while "open" with pendingCount 2 loads the list.
    LaunchedEffect(conversationUuid, mode, pendingCount) {
        val needsList =
            mode == "approval" ||
                pendingCount > 0
        if (needsList) reload()
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            "Who can join",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The chips are locked while a mode change or a row action is in flight. This chip
            // shows "…" while busy and the current mode is not open, which is the case where the
            // pending change is to "open".
            FilterChip(
                selected = mode == "open",
                onClick = { applyMembershipMode("open") },
                enabled = !modeBusy.value && actionId.value == null,
                label = { Text(if (modeBusy.value && mode != "open") "…" else "Open") },
            )
            // Selection follows mode, which changes only after the server succeeds, so during a
            // change the old chip stays selected.
            FilterChip(
                selected = mode == "approval",
                onClick = { applyMembershipMode("approval") },
                enabled = !modeBusy.value && actionId.value == null,
                label = { Text("Require approval") },
            )
        }
        if (modeBusy.value) {
            androidx.compose.material3.Text(
                "Updating who can join…",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // The retry hint stays hidden while a change is running, and appears only after that
        // change has failed.
        if (modeRetryPending.value && !modeBusy.value) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier.padding(top = 4.dp),
            ) {
                androidx.compose.material3.Text(
                    "Join mode not refreshed — tap Retry",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                )
                // Dismiss clears the target as well, so a later Retry cannot resend a stale mode.
                androidx.compose.material3.TextButton(
                    onClick = {
                        modeRetryPending.value = false
                        modeRetryTarget.value = null
                    },
                ) { androidx.compose.material3.Text("Dismiss") }
                // Resends the remembered target. If it is null nothing happens, and the helper
                // itself ignores a target equal to the current mode.
                androidx.compose.material3.TextButton(
                    onClick = { modeRetryTarget.value?.let { applyMembershipMode(it) } },
                ) { androidx.compose.material3.Text("Retry") }
            }
        }
        androidx.compose.material3.Text(
            if (mode == "approval") {
                "People who use the invite link request to join. Approve or reject below."
            } else {
                "People who use the invite link join immediately. Switch to Require approval to review requests."
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 6.dp),
        )

        // The request list also appears in open mode when requests are loaded or the server
        // reports some pending, so leftover requests can still be handled.
        if (
            mode == "approval" ||
            requests.value.isNotEmpty() ||
            pendingCount > 0
        ) {
            Spacer(modifier = Modifier.height(14.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Join requests (${requests.value.size})",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Shown only when the server count and the loaded list disagree outside a
                    // reload. For example, pendingCount 3 with one loaded request shows the note,
                    // and pendingCount 0 never does.
                    if (pendingCount > 0 && requests.value.size != pendingCount && !loading.value) {
                        Text(
                            "Server reports $pendingCount pending · list may be catching up",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Disabled while a reload, a row action, or a mode change is in flight.
                androidx.compose.material3.TextButton(
                    onClick = { reload() },
                    enabled = !loading.value && actionId.value == null && !modeBusy.value,
                ) {
                    Text(if (loading.value) "Refreshing…" else "Refresh")
                }
            }

            when {
                // The branches are tested in order and the first match wins. The spinner replaces
                // the list only when nothing is loaded yet, so an existing list stays visible
                // during a reload.
                loading.value && requests.value.isEmpty() -> {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                        androidx.compose.material3.Text(
                            "Loading join requests…",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // A failed reload with nothing to show. The error text replaces the empty-list
                // message.
                listError.value != null && requests.value.isEmpty() -> {
                    Column(modifier = Modifier.padding(vertical = 8.dp)) {
                        val err = listError.value
                        androidx.compose.material3.Text(
                            err.orEmpty(),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                        )
                        androidx.compose.material3.Text(
                            "Join requests unavailable — tap Retry",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // The Dismiss and Retry buttons are hidden while a reload runs, which
                        // stops a second Retry from being queued.
                        if (!loading.value) {
                            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                androidx.compose.material3.TextButton(
                                    onClick = { listError.value = null },
                                ) { androidx.compose.material3.Text("Dismiss") }
                                androidx.compose.material3.TextButton(onClick = { reload() }) {
                                    androidx.compose.material3.Text("Retry")
                                }
                            }
                        }
                    }
                }
                // Reached after Dismiss clears listError, because listRetryPending stays true
                // until a reload succeeds. The user still sees that the list is stale rather than
                // "No pending requests".
                listError.value == null && listRetryPending.value && requests.value.isEmpty() && !loading.value -> {
                    Column(modifier = Modifier.padding(vertical = 8.dp)) {
                        androidx.compose.material3.Text(
                            "Join requests not refreshed — tap Retry",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            androidx.compose.material3.TextButton(
                                onClick = { listRetryPending.value = false },
                            ) { androidx.compose.material3.Text("Dismiss") }
                            androidx.compose.material3.TextButton(onClick = { reload() }) {
                                androidx.compose.material3.Text("Retry")
                            }
                        }
                    }
                }
                // Shown only when the last reload succeeded and returned nothing, or when no
                // reload has failed yet.
                requests.value.isEmpty() -> {
                    Text(
                        "No pending requests",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        "When someone uses the invite link, they’ll appear here for Approve or Reject.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                else -> {
                    if (requests.value.isNotEmpty()) {
                        // A reload failed but earlier results remain, so the error is shown above
                        // the old rows instead of replacing them.
                        listError.value?.let { err ->
                            Column(modifier = Modifier.padding(bottom = 4.dp)) {
                                androidx.compose.material3.Text(
                                    err,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.error,
                                )
                                if (!loading.value) {
                                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                        androidx.compose.material3.TextButton(
                                            onClick = { listError.value = null },
                                        ) { androidx.compose.material3.Text("Dismiss") }
                                        // Retries without the spinner so the previously loaded
                                        // rows stay on screen.
                                        androidx.compose.material3.TextButton(onClick = { reload(showBusy = false) }) {
                                            androidx.compose.material3.Text("Retry")
                                        }
                                    }
                                }
                                if (requests.value.isNotEmpty()) {
                                    androidx.compose.material3.Text(
                                        "Showing ${requests.value.size} previously loaded",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                    }
                    // Skips entries without an id, because every action needs one; return@forEach
                    // moves on to the next entry.
                    requests.value.forEach { req ->
                        val requestId = req.id ?: return@forEach
                        val u = req.user
                        val userName = u?.name ?: u?.phone ?: "User"
                        val isBusy = actionId.value == requestId
                        // The phone line appears only if it is non-blank and differs from the
                        // shown name. When name is null, userName is already the phone, so it is
                        // not repeated.
                        val phone = u?.phone?.takeIf { it.isNotBlank() && it != userName }
                        // createdAt is shown exactly as received; blank or null values hide the
                        // line.
                        val requestedAt = req.createdAt?.takeIf { it.isNotBlank() }
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                androidx.compose.material3.Text(
                                    userName,
                                    fontWeight = FontWeight.Medium,
                                )
                                if (phone != null) {
                                    androidx.compose.material3.Text(
                                        phone,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                                if (requestedAt != null) {
                                    androidx.compose.material3.Text(
                                        "Requested $requestedAt",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                            // Only the row whose id matches actionId shows the spinner; the other
                            // rows just have their buttons disabled.
                            if (isBusy) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(22.dp).padding(end = 8.dp),
                                    strokeWidth = 2.dp,
                                )
                            }
                            // These row buttons run RejectJoinRequestAction / ApproveJoinRequestAction
                            // instead of going through applyDecision. A failure here is reported
                            // through onError only and records nothing for retryJoinAction.
                            OutlinedButton(
                                onClick = {
                                    actionId.value = requestId
                                    scope.launch {
                                        // By the time this runs, onClick has already set actionId
                                        // to requestId. Every row button and both chips are
                                        // already disabled.
                                        RejectJoinRequestAction(
                                            chat, conversationUuid, requestId, userName, requests, actionId, listError,
                                            loading, listRetryPending, onBanner, onError, onMembersChanged, scope,
                                        ).run()
                                    }
                                },
                                enabled = actionId.value == null && !modeBusy.value,
                            ) {
                                // The "…" label appears only on the row being processed.
                                Text(if (isBusy) "…" else "Reject")
                            }
                            Spacer(modifier = Modifier.width(6.dp))
                            Button(
                                onClick = {
                                    actionId.value = requestId
                                    scope.launch {
                                        // The arguments are the same as for the reject path, with
                                        // the same actionId already set in onClick.
                                        ApproveJoinRequestAction(
                                            chat, conversationUuid, requestId, userName, requests, actionId, listError,
                                            loading, listRetryPending, onBanner, onError, onMembersChanged, scope,
                                        ).run()
                                    }
                                },
                                enabled = actionId.value == null && !modeBusy.value,
                            ) {
                                Text(if (isBusy) "…" else "Approve")
                            }
                        }
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Maps a failure to user-facing text by substring checks on the lowercased message, where the
 * first match wins. For example, "HTTP 404 Not Found" gives the no-longer-pending text, and any
 * message mentioning "admin" gives the admins-only text.
 */
internal fun friendlyJoinError(e: Throwable): String {
    // Trimming first makes a whitespace-only message count as blank below.
    val raw = ApiError.message(e).trim()
    val lower = raw.lowercase()
    return when {
        "403" in lower || "forbidden" in lower || "admin" in lower ->
            "Only group admins can manage join requests."
        "404" in lower || "not found" in lower ->
            "That request is no longer pending. Refresh the list."
        "network" in lower || "unable to resolve" in lower || "timeout" in lower ->
            "Network error. Check your connection and try again."
        // Checked after the keyword tests, because a blank message cannot contain any of them. Any
        // other non-blank message is returned unchanged.
        raw.isBlank() -> "Couldn’t update join request. Try again."
        else -> raw
    }
}

/**
 * Fetches the join requests for a group into requests, keeping listError, listRetryPending and
 * loading in step. A blank uuid sets the error synchronously and launches nothing. Otherwise the
 * fetch runs in scope, and a failure keeps the previously loaded list.
 */
internal fun reloadRequests(
    groupUuid: String,
    scope: kotlinx.coroutines.CoroutineScope,
    listError: MutableState<String?>,
    listRetryPending: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    chat: ChatRepository,
    requests: MutableState<List<GroupJoinRequestDto>>,
    showBusy: Boolean = true,
) {
    // listRetryPending is cleared here, so this error shows no stale-list hint once it is
    // dismissed. Retrying would hit the same check.
    if (groupUuid.isBlank()) {
        listError.value = "Group unavailable — can’t load join requests."
        listRetryPending.value = false
        return
    }
    scope.launch {
        // With showBusy = false, loading is not raised here but is still reset to false at the
        // end.
        if (showBusy) loading.value = true
        // Clearing the error at the start hides the error block while the request is in flight.
        listError.value = null
        runCatching { chat.listJoinRequests(groupUuid) }
            .onSuccess { list ->
                requests.value = list.filter { it.id != null }
                listError.value = null
                listRetryPending.value = false
            }
            .onFailure { e ->
                listError.value = friendlyJoinError(e)
                // The old list stays in place. listRetryPending keeps the stale hint available
                // even after the error is dismissed.
                listRetryPending.value = true
            }
        // Runs after both outcomes, so the Refresh and Retry buttons are always re-enabled.
        loading.value = false
    }
}

/**
 * Sends a new join mode for the conversation and updates local state only after the server
 * succeeds. It does nothing for a blank uuid, while another change runs, or when the target equals
 * the current mode. On failure the mode stays as it was, and the target is kept for Retry.
 */
private fun applyMembershipModeChange(
    conversationUuid: String,
    scope: kotlinx.coroutines.CoroutineScope,
    modeBusy: MutableState<Boolean>,
    currentMode: () -> String,
    setMode: (String) -> Unit,
    modeRetryTarget: MutableState<String?>,
    chat: ChatRepository,
    onModeChanged: (String) -> Unit,
    onBanner: (String) -> Unit,
    modeRetryPending: MutableState<Boolean>,
    listError: MutableState<String?>,
    listRetryPending: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    requests: MutableState<List<GroupJoinRequestDto>>,
    onError: (String) -> Unit,
    target: String,
) {
    if (conversationUuid.isBlank() || modeBusy.value || currentMode() == target) return
    modeBusy.value = true
    // Stored before the call so the Retry row can resend it if the call fails.
    modeRetryTarget.value = target
    scope.launch {
        runCatching { chat.setMembershipMode(conversationUuid, target) }
            .onSuccess { result ->
                setMode(target)
                onModeChanged(target)
                onBanner(
                    if (target == "open") "Anyone with the link can join"
                    else "Admins must approve new members",
                )
                modeRetryPending.value = false
                modeRetryTarget.value = null
                // Only switching to approval reloads the list. Switching to open leaves any loaded
                // requests in place, so the list section stays visible while they remain.
                if (target == "approval") {
                    reloadRequests(
                        conversationUuid,
                        scope,
                        listError,
                        listRetryPending,
                        loading,
                        chat,
                        requests,
                    )
                }
            }
            .onFailure { e ->
                onError(friendlyJoinError(e))
                modeRetryPending.value = true
            }
        // Reset after both outcomes, which unlocks the chips and lets the retry row appear after a
        // failure.
        modeBusy.value = false
    }
}

/**
 * Returns the current list held in the shared holder.
 */
internal fun readRequests(requests: MutableState<List<GroupJoinRequestDto>>): List<GroupJoinRequestDto> = requests.value

/**
 * Replaces the whole list. Composables reading requests.value recompose with the new entries.
 */
internal fun writeRequests(requests: MutableState<List<GroupJoinRequestDto>>, value: List<GroupJoinRequestDto>) {
    requests.value = value
}

/**
 * A non-null value locks the chips, Refresh, and all row buttons in the section. Setting it to
 * null releases them.
 */
internal fun setActionId(actionId: MutableState<Long?>, value: Long?) {
    actionId.value = value
}
