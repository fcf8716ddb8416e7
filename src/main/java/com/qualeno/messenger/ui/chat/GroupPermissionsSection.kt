/*
 * Shows a group's permission settings (who may send messages, edit group info and add members) and
 * lets an admin change them. State comes from the conversation the caller passes in. Each toggle
 * is held locally and re-seeded whenever the matching server value changes. A chip click goes
 * through `patch`, which checks rights, the busy flag and the announcement lock, then calls the
 * repository in a coroutine. `patch` reports progress, the updated conversation, a success banner
 * or an error back to the caller. The helper `PermissionWhoCanRow` draws one setting as a title, a
 * hint and a pair of mutually exclusive chips.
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.launch

@Composable
fun GroupPermissionsSection(
    chat: ChatRepository,
    conversationUuid: String,
    conversation: ConversationDto?,
    amAdmin: Boolean,
    busy: Boolean,
    onBusy: (Boolean) -> Unit,
    onUpdated: (ConversationDto) -> Unit,
    onBanner: (String) -> Unit,
    onError: (String) -> Unit,
) {
    // Returns early only when the type is known and is not "group"; a null conversation or a null
    // type still renders the section with defaults.
    if (conversation?.type != null && conversation.type != "group") return

    val perms = conversation?.groupPermissions
    val isAnnouncement = conversation?.isAnnouncement == true
    // A missing permissions object or a null flag counts as allowed, so only an explicit false
    // from the server stops an admin from editing.
    val canEdit = amAdmin && perms?.canEditGroupPermissions != false
    // Keyed on the server value and the announcement flag, so a new server value or an
    // announcement change resets the local toggle. An announcement group always shows admins-only
    // here, whatever the stored flag is.
    var onlyAdminsCanMessage by remember(conversation?.onlyAdminsCanMessage, isAnnouncement) {
        mutableStateOf(conversation?.onlyAdminsCanMessage == true || isAnnouncement)
    }
    var onlyAdminsCanEditInfo by remember(conversation?.onlyAdminsCanEditInfo) {
        mutableStateOf(conversation?.onlyAdminsCanEditInfo == true)
    }
    var onlyAdminsCanAddMembers by remember(conversation?.onlyAdminsCanAddMembers) {
        mutableStateOf(conversation?.onlyAdminsCanAddMembers == true)
    }
    // Not keyed, so the last failure message stays visible through conversation updates until the
    // next `patch` attempt clears it.
    var localError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Sends only the non-null permission changes; the others stay as they are on the server.
    fun patch(
        message: Boolean? = null,
        edit: Boolean? = null,
        add: Boolean? = null,
        okBanner: String,
    ) {
        // Rights are checked before `busy`, so a non-admin still gets an error while a request is
        // running; a busy click is dropped silently.
        if (!canEdit) {
            onError(perms?.notAdminHint ?: "Only group admins can change permissions.")
            return
        }
        // `busy` is the value from the last composition; double taps are blocked only once the
        // caller feeds `onBusy(true)` back in as `busy`.
        if (busy) return
        // Only an attempt to lift the send lock is refused; setting admins-only on an announcement
        // group still goes to the server.
        if (message == false && isAnnouncement) {
            onError(perms?.sendHint ?: "Announcement groups always limit sending to admins.")
            return
        }
        localError = null
        onBusy(true)
        scope.launch {
            runCatching { chat.updateGroupPermissions(conversationUuid, message, edit, add) }
                .onSuccess { c ->
                    onUpdated(c)
                    // Local toggles follow the values that were requested, not the fields of the
                    // returned conversation. For example, `message = true` sets admins-only for
                    // sending, while `edit` and `add` stay unchanged because they are null.
                    message?.let { onlyAdminsCanMessage = it || isAnnouncement }
                    edit?.let { onlyAdminsCanEditInfo = it }
                    add?.let { onlyAdminsCanAddMembers = it }
                    val hint = c.groupPermissions?.permissionsHint
                    // With okBanner "Only admins can add members" and a server hint H, the banner
                    // reads "Only admins can add members · H"; with no hint it is just okBanner.
                    val b = if (hint != null) "$okBanner · $hint" else okBanner
                    onBanner(b)
                }
                .onFailure { e ->
                    val msg = ApiError.message(e)
                    localError = msg
                    onError(msg)
                }
            // Runs after both success and failure, because `runCatching` absorbs the exception
            // before this line.
            onBusy(false)
        }
    }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        HorizontalDivider(Modifier.padding(vertical = 4.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Group permissions",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.primary,
            )
            if (busy) {
                CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            }
        }

        // The order matters: a non-admin always sees the admin-only hint, even in an announcement
        // group. The announcement text appears only to admins.
        Text(
            when {
                !amAdmin ->
                    perms?.notAdminHint
                        ?: perms?.permissionsHint
                        ?: "Only group admins can change who can send, edit info, or add members."
                isAnnouncement ->
                    perms?.sendHint ?: "Announcement groups always limit sending to admins."
                else ->
                    perms?.permissionsHint
                        ?: "Choose who can send messages, edit group info, and add members."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )

        // Shown when the permissions object is missing or the flag is explicitly false; a null
        // flag inside a present object hides it.
        if (perms?.metaCloudConnected == false || perms == null) {
            Text(
                "Meta Cloud: not connected",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        perms?.inviteHonesty?.let { invite ->
            Text(
                invite,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        if (isAnnouncement) {
            Text(
                perms?.announceHonesty
                    ?: "Announcement send lock is QualeNo community policy — not Meta Cloud.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        if (busy) {
            Text(
                perms?.busyHint ?: "Updating group permissions…",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // A failure changes no toggle, so the chips keep their last known values under the error
        // text.
        localError?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            Text(
                perms?.errorHint
                    ?: "Could not update permissions. Check connection — last known toggles stay on screen.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // Sending is also locked for announcement groups, matching the refusal in `patch`.
        PermissionWhoCanRow(
            title = "Who can send messages",
            enabled = amAdmin && canEdit && !busy && !isAnnouncement,
            selectedAdminsOnly = onlyAdminsCanMessage,
            hint = perms?.sendHint
                ?: if (onlyAdminsCanMessage) "Only admins can send messages in this group."
                else "Everyone in the group can send messages.",
            onSelectEveryone = { patch(message = false, okBanner = "Everyone can send messages") },
            onSelectAdmins = { patch(message = true, okBanner = "Only admins can send messages") },
        )

        PermissionWhoCanRow(
            title = "Who can edit group info",
            enabled = amAdmin && canEdit && !busy,
            selectedAdminsOnly = onlyAdminsCanEditInfo,
            hint = perms?.editInfoHint
                ?: if (onlyAdminsCanEditInfo) "Only admins can change the group name or description."
                else "Any member can change the group name or description.",
            onSelectEveryone = { patch(edit = false, okBanner = "Everyone can edit group info") },
            onSelectAdmins = { patch(edit = true, okBanner = "Only admins can edit group info") },
        )

        PermissionWhoCanRow(
            title = "Who can add members",
            enabled = amAdmin && canEdit && !busy,
            selectedAdminsOnly = onlyAdminsCanAddMembers,
            hint = perms?.addMembersHint
                ?: if (onlyAdminsCanAddMembers) "Only admins can add people to this group."
                else "Any member can add people to this group.",
            onSelectEveryone = { patch(add = false, okBanner = "Everyone can add members") },
            onSelectAdmins = { patch(add = true, okBanner = "Only admins can add members") },
        )

        // Appears only when all three toggles allow everyone and the group is not an announcement
        // group.
        if (!onlyAdminsCanMessage && !onlyAdminsCanEditInfo && !onlyAdminsCanAddMembers && !isAnnouncement) {
            Text(
                perms?.emptyHint
                    ?: "No custom restrictions — everyone can send, edit info, and add members.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * Emits a title, a hint and a chip row with no container of its own, so these children are laid
 * out by the caller's Column and its 8.dp spacing. Exactly one chip is selected, driven by
 * `selectedAdminsOnly`. Clicking the chip that is already selected still invokes its callback and
 * sends a request.
 */
@Composable
private fun PermissionWhoCanRow(
    title: String,
    hint: String,
    selectedAdminsOnly: Boolean,
    enabled: Boolean,
    onSelectEveryone: () -> Unit,
    onSelectAdmins: () -> Unit,
) {
    Text(title, style = MaterialTheme.typography.labelLarge)
    Text(
        hint,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both chips share `enabled`, so a disabled row blocks both choices together.
        FilterChip(
            selected = !selectedAdminsOnly,
            onClick = onSelectEveryone,
            label = { Text("Everyone") },
            enabled = enabled,
        )
        FilterChip(
            selected = selectedAdminsOnly,
            onClick = onSelectAdmins,
            label = { Text("Only admins") },
            enabled = enabled,
        )
    }
}
