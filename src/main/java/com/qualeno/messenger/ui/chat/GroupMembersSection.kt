/*
 * Renders the member list of a group conversation and runs admin actions on it: promote, dismiss
 * admin, remove, and add by phone number. GroupMembersSection keeps all of its UI state in
 * remembered Compose state. The top-level applyRole and applyRemove receive those MutableState
 * holders directly, so the coroutines they launch in the section's scope write back into the same
 * state the section reads. Every action runs in the same order: validate, call onBusy(true) and
 * set busyKind, then call ChatRepository. On success it passes the new ConversationDto to
 * onUpdated, posts a banner and clears the retry memory; on failure it stores a readable error and
 * one retry target. Last, it resets busyKind and calls onBusy(false).
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.crypto.GroupE2eeHonesty
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.ParticipantDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lays out, top to bottom, a header, a progress and error area, an optional search field, the
 * sorted member list with a menu on each row, the add-by-phone form and a remove confirmation
 * dialog. The caller owns busy and onBusy, so a parent can disable every control here. busyKind is
 * local and only chooses the progress label.
 */
@Composable
fun GroupMembersSection(
    chat: ChatRepository,
    conversationUuid: String,
    participants: List<ParticipantDto>,
    memberCount: Int,
    myUserId: Long?,
    amAdmin: Boolean,
    canAddMembers: Boolean,
    busy: Boolean,
    onBusy: (Boolean) -> Unit,
    onUpdated: (ConversationDto) -> Unit,
    onBanner: (String?) -> Unit,
    onError: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Holds the user id whose dropdown is open, or null when none is open. Because only one id
    // fits, at most one row menu is expanded at a time.
    var memberMenuId by remember { mutableStateOf<Long?>(null) }
    // The holder is kept alongside the delegate because the remove dialog's action objects receive
    // the MutableState itself.
    val removeTargetState = remember { mutableStateOf<ParticipantDto?>(null) }
    var removeTarget by removeTargetState
    var addPhones by remember { mutableStateOf("") }
    var memberSearch by remember { mutableStateOf("") }
    // The error text and the retry memory are kept as raw holders so the top-level helpers can
    // write them from their coroutines. roleRetry*, removeRetryMemberId and addRetryPhones
    // describe the last failed action, and each failure path sets only one kind of target.
    val memberActionErrorState = remember { mutableStateOf<String?>(null) }
    var memberActionError by memberActionErrorState
    val memberActionRetryPendingState = remember { mutableStateOf(false) }
    var memberActionRetryPending by memberActionRetryPendingState
    val roleRetryMemberIdState = remember { mutableStateOf<Long?>(null) }
    var roleRetryMemberId by roleRetryMemberIdState
    val roleRetryRoleState = remember { mutableStateOf<String?>(null) }
    var roleRetryRole by roleRetryRoleState
    val removeRetryMemberIdState = remember { mutableStateOf<Long?>(null) }
    var removeRetryMemberId by removeRetryMemberIdState
    val addRetryPhonesState = remember { mutableStateOf<List<String>?>(null) }
    var addRetryPhones by addRetryPhonesState
    // Set to "promote", "demote", "remove" or "add" while a request runs; it picks the progress
    // label shown under the header.
    val busyKindState = remember { mutableStateOf<String?>(null) }
    var busyKind by busyKindState
    val scope = rememberCoroutineScope()
    // Orders rows by admins first, then the current user, then the lowercased name or phone. For
    // example, member "bob", admin "Zed" and current-user member "amy" sort as Zed, amy, bob.
    val sorted = remember(participants, myUserId) {
        participants.sortedWith(compareBy<ParticipantDto> { if (it.role == "admin") 0 else 1 }
            .thenBy { if (it.user?.id != null && it.user?.id == myUserId) 0 else 1 }
            .thenBy { (it.user?.name ?: it.user?.phone ?: "").lowercase() })
    }
    // Counts admins over all participants, not just the rows the search leaves visible, so the
    // header stays stable while filtering.
    val adminCount = participants.count { it.role == "admin" }
    // Search applies only at 8 or more participants, matching the field's visibility below. With 7
    // members, any leftover memberSearch text is ignored rather than hiding rows.
    val search = if (participants.size >= 8) memberSearch.trim() else ""
    val visibleMembers = remember(sorted, search) {
        if (search.isBlank()) sorted
        else sorted.filter { p ->
            val label = p.user?.name ?: p.user?.phone ?: ""
            // The second check matches on phone even when a name is shown. For example, "555"
            // finds a member labelled "Ann" whose phone contains 555.
            label.contains(search, ignoreCase = true) ||
                (p.user?.phone ?: "").contains(search, ignoreCase = true)
        }
    }

    // These local wrappers bind this composition's state so call sites stay short. Each name
    // resolves to the top-level overload because the argument counts differ.
    fun clearMemberActionMemory() { clearMemberActionMemory(memberActionErrorState, memberActionRetryPendingState, roleRetryMemberIdState, roleRetryRoleState, removeRetryMemberIdState, addRetryPhonesState) }

    fun applyRole(memberId: Long, role: String) { applyRole(conversationUuid, onError, onBusy, scope, memberActionErrorState, memberActionRetryPendingState, busyKindState, chat, onUpdated, onBanner, roleRetryMemberIdState, roleRetryRoleState, removeRetryMemberIdState, addRetryPhonesState, memberId, role) }

    fun applyRemove(memberId: Long) { applyRemove(conversationUuid, onError, onBusy, scope, memberActionErrorState, busyKindState, chat, onUpdated, onBanner, memberActionRetryPendingState, roleRetryMemberIdState, roleRetryRoleState, removeRetryMemberIdState, addRetryPhonesState, memberId) }

    // Stays local rather than top-level because on success it also clears addPhones, a delegate
    // that is not passed to any helper.
    fun applyAdd(phones: List<String>) {
        // A blank conversation id or an empty phone list only sets the error and reports it. No
        // request is made and busy is not touched.
        if (conversationUuid.isBlank() || phones.isEmpty()) {
            memberActionError = "Enter at least one phone number to add."
            onError(memberActionError!!)
            return
        }
        // Busy is raised before launching so every control disables before the request starts.
        onBusy(true)
        busyKind = "add"
        memberActionError = null
        scope.launch {
            // addMembers returns a wrapper holding the conversation plus optional rotateSenderKeys
            // and rotateHint fields.
            runCatching { chat.addMembers(conversationUuid, phones) }.fold(
                onSuccess = { wrap ->
                    onUpdated(wrap.conversation)
                    addPhones = ""
                    val hint = wrap.rotateHint?.takeIf { it.isNotBlank() }
                        ?: GroupE2eeHonesty.memberJoinHonesty()
                    onBanner(
                        if (wrap.rotateSenderKeys == true) hint
                        else if (phones.size == 1) "Member added" else "Members added (${phones.size})"
                    )
                    clearMemberActionMemory()
                },
                onFailure = { e ->
                    val msg = friendlyMemberAdminError(e, "add members")
                    memberActionError = msg
                    memberActionRetryPending = true
                    addRetryPhones = phones
                    roleRetryMemberId = null
                    roleRetryRole = null
                    removeRetryMemberId = null
                    onError(msg)
                }
            )
            // Runs after either outcome, so the spinner and disabled controls always clear once
            // the request finishes.
            busyKind = null
            onBusy(false)
        }
    }

    // Re-runs whichever member action last failed.
    fun retryMemberAction() {
        // Checks the role target first, then remove, then add. With no retry memory set, nothing
        // happens. A role retry needs both the member id and a non-blank role.
        when {
            roleRetryMemberId != null && !roleRetryRole.isNullOrBlank() ->
                applyRole(roleRetryMemberId!!, roleRetryRole!!)
            removeRetryMemberId != null -> applyRemove(removeRetryMemberId!!)
            !addRetryPhones.isNullOrEmpty() -> applyAdd(addRetryPhones!!)
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Text("Members ($memberCount)", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(
            GroupE2eeHonesty.memberJoinHonesty(),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 4.dp)
        )
        Text(
            if (adminCount == 1) "1 admin · tap ⋮ for actions" else "$adminCount admins · tap ⋮ for actions",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 2.dp, bottom = 8.dp)
        )

        // The progress row needs both the caller's busy flag and a local busyKind. A busy state
        // raised elsewhere by the parent disables controls without showing a label here.
        if (busy && busyKind != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(bottom = 8.dp)
            ) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Text(
                    when (busyKind) {
                        "promote" -> "Promoting to admin…"
                        "demote" -> "Dismissing admin…"
                        "remove" -> "Removing member…"
                        "add" -> "Adding members…"
                        else -> "Updating members…"
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // Dismissing the error text here leaves memberActionRetryPending set. The fallback branch
        // below then still offers Retry, and its own Dismiss clears all retry memory.
        memberActionError?.let { err ->
            Column(modifier = Modifier.padding(bottom = 8.dp)) {
                Text(err, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                if (!busy) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        // Clears only the message; the retry target survives for the fallback row.
                        TextButton(onClick = { memberActionError = null }) { Text("Dismiss") }
                        if (memberActionRetryPending) {
                            TextButton(onClick = { retryMemberAction() }) { Text("Retry") }
                        }
                    }
                }
                Text(
                    "Roles unchanged until the server confirms — tap Retry",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } ?: run {
            // Shown after the error text was dismissed but a failed action is still remembered.
            // Hidden while busy so Retry cannot start a second request.
            if (memberActionRetryPending && !busy) {
                Column(modifier = Modifier.padding(bottom = 8.dp)) {
                    Text(
                        "Member admin action not applied — tap Retry",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        // This Dismiss forgets the failed action entirely, unlike the one above.
                        TextButton(onClick = { clearMemberActionMemory() }) { Text("Dismiss") }
                        TextButton(onClick = { retryMemberAction() }) { Text("Retry") }
                    }
                }
            }
        }
        // Uses the same 8-member threshold as the search value above, so the field and the filter
        // appear together.
        if (participants.size >= 8) {
            OutlinedTextField(
                value = memberSearch,
                onValueChange = { memberSearch = it },
                placeholder = { Text("Search members") },
                singleLine = true,
                enabled = !busy,
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
            )
        }
        // weight(1f) lets the list take the Column's leftover height between the status area and
        // the add form.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            if (visibleMembers.isEmpty()) {
                item {
                    // The message depends on why the list is empty: an active search quotes the
                    // query, and no participants at all suggests refreshing.
                    val msg = when {
                        search.isNotBlank() -> "No members match “$search”."
                        participants.isEmpty() -> "No members loaded yet. Pull to refresh."
                        else -> "No members match this filter."
                    }
                    Text(
                        msg,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                }
            }
            // Rows are keyed by GroupInfoParticipantId(p). LazyColumn needs keys that are unique
            // within the list.
            items(visibleMembers, key = { p -> GroupInfoParticipantId(p) }) { p ->
                val u = p.user
                // Falls back from name to phone to "User", so a row always has a label for the
                // avatar and its colour.
                val label = u?.name ?: u?.phone ?: "User"
                // Requires a non-null user id, so a null myUserId never marks a row with a missing
                // user as the current user.
                val isMe = u?.id != null && u.id == myUserId
                val isAdminRow = p.role == "admin"
                // One colour derived from the label tints the avatar, the divider above the row
                // and the role text.
                val avatarColor = memberAvatarColor(label)
                HorizontalDivider(color = avatarColor.copy(alpha = 0.2f))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Surface(
                        shape = CircleShape,
                        color = avatarColor,
                        modifier = Modifier.size(40.dp)
                    ) {
                        AppAvatar(
                            label = label,
                            imageUrl = u?.avatarUrl,
                            modifier = Modifier.padding(0.dp),
                            role = "user"
                        )
                    }
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                label,
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        Text(
                            if (isAdminRow) "Admin" else "Member",
                            style = MaterialTheme.typography.labelSmall,
                            color = avatarColor
                        )
                        // Checks the admin-and-self case first. Plain members who are not the
                        // current user get no subtitle.
                        when {
                            isAdminRow && isMe -> Text(
                                "You are a group admin",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            isAdminRow -> Text(
                                "Can change group settings",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            isMe -> Text(
                                GroupE2eeHonesty.youLabel(),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // The menu shows only to admins, never on one's own row, and only when the row
                    // has a user id. That check also lets u.id be passed as a Long to the actions
                    // below.
                    if (amAdmin && !isMe && u?.id != null) {
                        Box {
                            IconButton(
                                onClick = { memberMenuId = u.id },
                                enabled = !busy
                            ) {
                                Icon(Icons.Default.MoreVert, contentDescription = "Member actions")
                            }
                            DropdownMenu(
                                expanded = memberMenuId == u.id,
                                onDismissRequest = { memberMenuId = null }
                            ) {
                                // Offers exactly one role change that flips the row's current
                                // role: promote a member or demote an admin.
                                if (p.role != "admin") {
                                    DropdownMenuItem(
                                        text = { Text("Make admin") },
                                        onClick = {
                                            memberMenuId = null
                                            applyRole(u.id, "admin")
                                        }
                                    )
                                } else {
                                    DropdownMenuItem(
                                        text = { Text("Dismiss admin") },
                                        onClick = {
                                            memberMenuId = null
                                            applyRole(u.id, "member")
                                        }
                                    )
                                }
                                // Removal does not run from the menu. It sets removeTarget, which
                                // opens the confirmation dialog rendered after the Column.
                                DropdownMenuItem(
                                    text = { Text("Remove from group") },
                                    onClick = {
                                        memberMenuId = null
                                        removeTarget = p
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // When add is not allowed, the form is replaced by an explanatory line.
        if (canAddMembers) {
            Text("Add members", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(bottom = 4.dp))
            OutlinedTextField(
                value = addPhones,
                onValueChange = { addPhones = it },
                label = { Text("Phones (comma separated)") },
                placeholder = { Text("Phone numbers") },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            // Splits on commas, semicolons and newlines, trims and drops empties. For example, "+1
            // 555, +1 666;\n" becomes ["+1 555", "+1 666"].
            Button(
                onClick = {
                    applyAdd(
                        addPhones.split(",", ";", "\n")
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                    )
                },
                enabled = !busy && addPhones.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Add")
            }
        } else {
            Text("Only admins can add members.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }

    // The dialog sits outside the Column and appears whenever removeTarget is non-null. Its
    // outside-tap dismiss is ignored while busy, so it stays open during the request.
    removeTarget?.let { target ->
        val u = target.user
        val label = u?.name ?: u?.phone ?: "this member"
        val uid = u?.id
        AlertDialog(
            onDismissRequest = { if (!busy) removeTarget = null },
            title = { Text("Remove $label?") },
            text = { Text("They will be removed from this group.") },
            confirmButton = {
                TextButton(
                    enabled = !busy && uid != null,
                    onClick = RemoveMemberAction(uid, removeTargetState, conversationUuid, onError, onBusy, scope, memberActionErrorState, busyKindState, chat, onUpdated, onBanner, memberActionRetryPendingState, roleRetryMemberIdState, roleRetryRoleState, removeRetryMemberIdState, addRetryPhonesState)
                ) {
                    Text("Remove")
                }
            },
            dismissButton = {
                TextButton(
                    enabled = !busy,
                    onClick = ClearRemoveTargetAction(removeTargetState)
                ) { Text("Cancel") }
            }
        )
    }
}

/**
 * Resets the error, the pending flag and all retry targets together. Each successful action calls
 * it so no stale Retry offer survives.
 */
private fun clearMemberActionMemory(
    memberActionErrorState: MutableState<String?>,
    memberActionRetryPendingState: MutableState<Boolean>,
    roleRetryMemberIdState: MutableState<Long?>,
    roleRetryRoleState: MutableState<String?>,
    removeRetryMemberIdState: MutableState<Long?>,
    addRetryPhonesState: MutableState<List<String>?>,
) {
    var memberActionError by memberActionErrorState
    var memberActionRetryPending by memberActionRetryPendingState
    var roleRetryMemberId by roleRetryMemberIdState
    var roleRetryRole by roleRetryRoleState
    var removeRetryMemberId by removeRetryMemberIdState
    var addRetryPhones by addRetryPhonesState
    memberActionError = null
    memberActionRetryPending = false
    roleRetryMemberId = null
    roleRetryRole = null
    removeRetryMemberId = null
    addRetryPhones = null
}

/**
 * Maps a failure to a user-facing sentence by keyword matching on the lowercased ApiError message,
 * with the action phrase inserted.
 */
private fun friendlyMemberAdminError(e: Throwable, action: String): String {
    val lower = ApiError.message(e).trim().lowercase()
    return when {
        // Must be tested before the generic admin branch because "last admin" also contains
        // "admin".
        lower.contains("last admin") || lower.contains("sole admin") ->
            "Can’t dismiss the last admin. Promote someone else first."
        // Any of these keywords gives the permission message. For example, "403 Forbidden" with
        // action "remove members" yields "Only group admins can remove members."
        lower.contains("403") || lower.contains("admin") || lower.contains("forbidden") ->
            "Only group admins can $action."
        lower.contains("network") || lower.contains("unable to resolve") || lower.contains("timeout") ->
            "Couldn’t $action. Check your connection and retry."
        else -> ApiError.message(e).trim().ifBlank {
            "Couldn’t $action. Try again."
        }
    }
}

/**
 * Promotes or demotes one member through updateMemberRole, following the shared busy, banner and
 * retry flow. The new ConversationDto goes to onUpdated.
 */
internal fun applyRole(
    conversationUuid: String,
    onError: (String) -> Unit,
    onBusy: (Boolean) -> Unit,
    scope: CoroutineScope,
    memberActionErrorState: MutableState<String?>,
    memberActionRetryPendingState: MutableState<Boolean>,
    busyKindState: MutableState<String?>,
    chat: ChatRepository,
    onUpdated: (ConversationDto) -> Unit,
    onBanner: (String) -> Unit,
    roleRetryMemberIdState: MutableState<Long?>,
    roleRetryRoleState: MutableState<String?>,
    removeRetryMemberIdState: MutableState<Long?>,
    addRetryPhonesState: MutableState<List<String>?>,
    memberId: Long,
    role: String,
) {
    var memberActionError by memberActionErrorState
    var memberActionRetryPending by memberActionRetryPendingState
    var busyKind by busyKindState
    var roleRetryMemberId by roleRetryMemberIdState
    var roleRetryRole by roleRetryRoleState
    var removeRetryMemberId by removeRetryMemberIdState
    var addRetryPhones by addRetryPhonesState
    // Rejects a blank conversation id or a non-positive member id before any request. It also
    // clears the pending flag so no Retry is offered for this input.
    if (conversationUuid.isBlank() || memberId <= 0) {
        memberActionError = "Can’t change role for this member right now."
        memberActionRetryPending = false
        onError(memberActionError!!)
        return
    }
    onBusy(true)
    // Any role other than "admin" is labelled as a demotion.
    busyKind = if (role == "admin") "promote" else "demote"
    memberActionError = null
    scope.launch {
        // On failure it remembers both the member id and the role so a retry repeats the same
        // change, and it nulls the remove and add targets.
        runCatching { chat.updateMemberRole(conversationUuid, memberId, role) }.fold(
            onSuccess = { wrap ->
                onUpdated(wrap)
                onBanner(if (role == "admin") "Member promoted to admin" else "Admin dismissed")
                clearMemberActionMemory(memberActionErrorState, memberActionRetryPendingState, roleRetryMemberIdState, roleRetryRoleState, removeRetryMemberIdState, addRetryPhonesState)
            },
            onFailure = { e ->
                val msg = friendlyMemberAdminError(
                    e,
                    if (role == "admin") "promote members" else "dismiss admins"
                )
                memberActionError = msg
                memberActionRetryPending = true
                roleRetryMemberId = memberId
                roleRetryRole = role
                removeRetryMemberId = null
                addRetryPhones = null
                onError(msg)
            }
        )
        // Runs after either outcome, releasing the busy state raised before launch.
        busyKind = null
        onBusy(false)
    }
}

/**
 * Removes one member through removeMember, following the shared busy, banner and retry flow. It is
 * called from retry and, with the same holders, through the remove dialog's action.
 */
internal fun applyRemove(
    conversationUuid: String,
    onError: (String) -> Unit,
    onBusy: (Boolean) -> Unit,
    scope: CoroutineScope,
    memberActionErrorState: MutableState<String?>,
    busyKindState: MutableState<String?>,
    chat: ChatRepository,
    onUpdated: (ConversationDto) -> Unit,
    onBanner: (String) -> Unit,
    memberActionRetryPendingState: MutableState<Boolean>,
    roleRetryMemberIdState: MutableState<Long?>,
    roleRetryRoleState: MutableState<String?>,
    removeRetryMemberIdState: MutableState<Long?>,
    addRetryPhonesState: MutableState<List<String>?>,
    memberId: Long,
) {
    var memberActionError by memberActionErrorState
    var busyKind by busyKindState
    var memberActionRetryPending by memberActionRetryPendingState
    var roleRetryMemberId by roleRetryMemberIdState
    var roleRetryRole by roleRetryRoleState
    var removeRetryMemberId by removeRetryMemberIdState
    var addRetryPhones by addRetryPhonesState
    // A blank conversation id or a non-positive member id only sets and reports the error, with no
    // request.
    if (conversationUuid.isBlank() || memberId <= 0) {
        memberActionError = "Can’t remove this member right now."
        onError(memberActionError!!)
        return
    }
    onBusy(true)
    busyKind = "remove"
    memberActionError = null
    scope.launch {
        // The success banner uses the server's non-blank rotateHint if present, otherwise the
        // memberLeaveHonesty text. On failure, removeRetryMemberId becomes the only retry target.
        runCatching { chat.removeMember(conversationUuid, memberId) }.fold(
            onSuccess = { wrap ->
                onUpdated(wrap.conversation)
                onBanner(
                    wrap.rotateHint?.takeIf { it.isNotBlank() }
                        ?: GroupE2eeHonesty.memberLeaveHonesty()
                )
                clearMemberActionMemory(memberActionErrorState, memberActionRetryPendingState, roleRetryMemberIdState, roleRetryRoleState, removeRetryMemberIdState, addRetryPhonesState)
            },
            onFailure = { e ->
                val msg = friendlyMemberAdminError(e, "remove members")
                memberActionError = msg
                memberActionRetryPending = true
                removeRetryMemberId = memberId
                roleRetryMemberId = null
                roleRetryRole = null
                addRetryPhones = null
                onError(msg)
            }
        )
        // Clears the progress label and releases busy regardless of outcome.
        busyKind = null
        onBusy(false)
    }
}
