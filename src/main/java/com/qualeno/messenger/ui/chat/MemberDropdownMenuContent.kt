/*
 * Renders one member's dropdown entries as a composable lambda over ColumnScope: a single role
 * toggle picked from participant.role, then a remove entry. Each click first passes null to
 * setMemberMenuId for memberMenuIdState, then either forwards every state holder and callback
 * unchanged to applyRole with the target role, or hands the participant to setRemoveTarget. The
 * MutableState objects are held by reference, so writes made through them are seen by whoever
 * created them.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.ParticipantDto
import kotlinx.coroutines.CoroutineScope

/**
 * Binds one participant row and its memberId to the screen's shared state holders, so one instance
 * serves one member's menu.
 */
internal class MemberDropdownMenuContent(
    private val participant: ParticipantDto,
    private val memberId: Long,
    private val memberMenuIdState: MutableState<Long?>,
    private val conversationUuid: String,
    private val onError: (String?) -> Unit,
    private val onBusy: (Boolean) -> Unit,
    private val scope: CoroutineScope,
    private val memberActionErrorState: MutableState<String?>,
    private val memberActionRetryPendingState: MutableState<Boolean>,
    private val busyKindState: MutableState<String?>,
    private val chat: ChatRepository,
    private val onUpdated: (ConversationDto) -> Unit,
    private val onBanner: (String) -> Unit,
    private val roleRetryMemberIdState: MutableState<Long?>,
    private val roleRetryRoleState: MutableState<String?>,
    private val removeRetryMemberIdState: MutableState<Long?>,
    private val addRetryPhonesState: MutableState<List<String>?>,
    private val removeTargetState: MutableState<ParticipantDto?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Non-admins can be promoted, admins can be demoted.
        if (participant.role != "admin") {
            // Any role string other than exactly "admin" reaches this branch; for example, a role
            // of "owner" would still show "Make admin" and request role "admin".
            DropdownMenuItem(
                text = { Text("Make admin") },
                onClick = {
                    setMemberMenuId(memberMenuIdState, null)
                    applyRole(
                        conversationUuid = conversationUuid,
                        onError = onError,
                        onBusy = onBusy,
                        scope = scope,
                        memberActionErrorState = memberActionErrorState,
                        memberActionRetryPendingState = memberActionRetryPendingState,
                        busyKindState = busyKindState,
                        chat = chat,
                        onUpdated = onUpdated,
                        onBanner = onBanner,
                        roleRetryMemberIdState = roleRetryMemberIdState,
                        roleRetryRoleState = roleRetryRoleState,
                        removeRetryMemberIdState = removeRetryMemberIdState,
                        addRetryPhonesState = addRetryPhonesState,
                        memberId = memberId,
                        role = "admin",
                    )
                },
            )
        } else {
            // Only role exactly equal to "admin" lands here; demotion always asks applyRole for
            // "member", whatever role the participant held before becoming admin.
            DropdownMenuItem(
                text = { Text("Dismiss admin") },
                onClick = {
                    setMemberMenuId(memberMenuIdState, null)
                    applyRole(
                        conversationUuid = conversationUuid,
                        onError = onError,
                        onBusy = onBusy,
                        scope = scope,
                        memberActionErrorState = memberActionErrorState,
                        memberActionRetryPendingState = memberActionRetryPendingState,
                        busyKindState = busyKindState,
                        chat = chat,
                        onUpdated = onUpdated,
                        onBanner = onBanner,
                        roleRetryMemberIdState = roleRetryMemberIdState,
                        roleRetryRoleState = roleRetryRoleState,
                        removeRetryMemberIdState = removeRetryMemberIdState,
                        addRetryPhonesState = addRetryPhonesState,
                        memberId = memberId,
                        role = "member",
                    )
                },
            )
        }
        // Shown for every participant, whatever its role; this click neither calls the chat
        // repository nor applyRole, it only stores the participant in removeTargetState via
        // setRemoveTarget.
        DropdownMenuItem(
            text = { Text("Remove from group") },
            onClick = {
                setMemberMenuId(memberMenuIdState, null)
                setRemoveTarget(removeTargetState, participant)
            },
        )
    }
}
