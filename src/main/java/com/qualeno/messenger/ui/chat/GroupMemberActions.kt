package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.crypto.GroupE2eeHonesty
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.ParticipantDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * Member admin actions of the group members list in the form its row, menu and action classes
 * (GroupMembersItemContent, MemberDropdownMenuContent, RemoveMemberAction, ClearRemoveTargetAction)
 * call them, on hoisted states: the same steps as GroupMembersSection's own applyRole/applyRemove.
 */

internal fun setRemoveTarget(removeTarget: MutableState<ParticipantDto?>, target: ParticipantDto?) {
    removeTarget.value = target
}

/** The ⋮ icon of a member row's action menu. */
@Composable
internal fun memberMenuIcon() {
    Icon(Icons.Default.MoreVert, contentDescription = "Member actions")
}

/** "last admin" / "sole admin" are tested before the generic admin/403 branch, as in GroupMembersSection. */
private fun friendlyMemberAdminError(e: Throwable, action: String): String {
    val lower = ApiError.message(e).trim().lowercase()
    return when {
        lower.contains("last admin") || lower.contains("sole admin") ->
            "Can’t dismiss the last admin. Promote someone else first."
        lower.contains("403") || lower.contains("admin") || lower.contains("forbidden") ->
            "Only group admins can $action."
        lower.contains("network") || lower.contains("unable to resolve") || lower.contains("timeout") ->
            "Couldn’t $action. Check your connection and retry."
        else -> ApiError.message(e).trim().ifBlank {
            "Couldn’t $action. Try again."
        }
    }
}

private fun clearMemberActionMemory(
    memberActionError: MutableState<String?>,
    memberActionRetryPending: MutableState<Boolean>,
    roleRetryMemberId: MutableState<Long?>,
    roleRetryRole: MutableState<String?>,
    removeRetryMemberId: MutableState<Long?>,
    addRetryPhones: MutableState<List<String>?>,
) {
    memberActionError.value = null
    memberActionRetryPending.value = false
    roleRetryMemberId.value = null
    roleRetryRole.value = null
    removeRetryMemberId.value = null
    addRetryPhones.value = null
}

/** Sets [memberId]'s role to [role] ("admin" or "member"); a failure is kept for Retry. */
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
    if (conversationUuid.isBlank() || memberId <= 0) {
        memberActionErrorState.value = "Can’t change role for this member right now."
        memberActionRetryPendingState.value = false
        onError(memberActionErrorState.value!!)
        return
    }
    onBusy(true)
    busyKindState.value = if (role == "admin") "promote" else "demote"
    memberActionErrorState.value = null
    scope.launch {
        runCatching { chat.updateMemberRole(conversationUuid, memberId, role) }.fold(
            onSuccess = { wrap ->
                onUpdated(wrap)
                onBanner(if (role == "admin") "Member promoted to admin" else "Admin dismissed")
                clearMemberActionMemory(
                    memberActionErrorState, memberActionRetryPendingState, roleRetryMemberIdState,
                    roleRetryRoleState, removeRetryMemberIdState, addRetryPhonesState,
                )
            },
            onFailure = { e ->
                val msg = friendlyMemberAdminError(
                    e,
                    if (role == "admin") "promote members" else "dismiss admins",
                )
                memberActionErrorState.value = msg
                memberActionRetryPendingState.value = true
                roleRetryMemberIdState.value = memberId
                roleRetryRoleState.value = role
                removeRetryMemberIdState.value = null
                addRetryPhonesState.value = null
                onError(msg)
            },
        )
        busyKindState.value = null
        onBusy(false)
    }
}

/** Removes [memberId] from the group; a failure is kept for Retry. */
internal fun applyRemove(
    conversationUuid: String,
    onError: (String) -> Unit,
    onBusy: (Boolean) -> Unit,
    scope: CoroutineScope,
    memberActionError: MutableState<String?>,
    busyKind: MutableState<String?>,
    chat: ChatRepository,
    onUpdated: (ConversationDto) -> Unit,
    onBanner: (String) -> Unit,
    memberActionRetryPending: MutableState<Boolean>,
    roleRetryMemberId: MutableState<Long?>,
    roleRetryRole: MutableState<String?>,
    removeRetryMemberId: MutableState<Long?>,
    addRetryPhones: MutableState<List<String>?>,
    memberId: Long,
) {
    if (conversationUuid.isBlank() || memberId <= 0) {
        memberActionError.value = "Can’t remove this member right now."
        onError(memberActionError.value!!)
        return
    }
    onBusy(true)
    busyKind.value = "remove"
    memberActionError.value = null
    scope.launch {
        runCatching { chat.removeMember(conversationUuid, memberId) }.fold(
            onSuccess = { wrap ->
                onUpdated(wrap.conversation)
                onBanner(
                    wrap.rotateHint?.takeIf { it.isNotBlank() }
                        ?: GroupE2eeHonesty.memberLeaveHonesty(),
                )
                clearMemberActionMemory(
                    memberActionError, memberActionRetryPending, roleRetryMemberId,
                    roleRetryRole, removeRetryMemberId, addRetryPhones,
                )
            },
            onFailure = { e ->
                val msg = friendlyMemberAdminError(e, "remove members")
                memberActionError.value = msg
                memberActionRetryPending.value = true
                removeRetryMemberId.value = memberId
                roleRetryMemberId.value = null
                roleRetryRole.value = null
                addRetryPhones.value = null
                onError(msg)
            },
        )
        busyKind.value = null
        onBusy(false)
    }
}
