package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ParticipantDto

/*
 * Helpers of the group members list's row, menu and action classes (GroupMembersItemContent,
 * MemberDropdownMenuContent, RemoveMemberAction, ClearRemoveTargetAction); their applyRole and
 * applyRemove are GroupMembersSection's top-level ones, on hoisted states.
 */

internal fun setRemoveTarget(removeTarget: MutableState<ParticipantDto?>, target: ParticipantDto?) {
    removeTarget.value = target
}

/** The ⋮ icon of a member row's action menu. */
@Composable
internal fun memberMenuIcon() {
    Icon(Icons.Default.MoreVert, contentDescription = "Member actions")
}
