/*
 * Draws one row of a group's member list for a lazy list, choosing the participant by index and
 * showing an avatar or initial, the member's name and role label, and, when the viewer is an
 * admin, an action menu for other members. The class is itself a composable function of
 * (LazyItemScope, Int), so a lazy list can call it once per index. Which menu is open is kept in
 * the shared memberMenuId state: holding a user id expands that row's dropdown, and null collapses
 * it. Every retry, busy and error state is handed on unchanged to MemberDropdownMenuContent, which
 * is built inside the dropdown.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.ParticipantDto
import com.qualeno.messenger.ui.theme.GlColors
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

/**
 * The MutableState fields are the shared state objects, not copies of their values, so a write
 * made from one row is seen by every row and by whoever owns them.
 */
class GroupMembersItemContent(
    private val items: List<ParticipantDto>,
    private val myUserId: Long?,
    private val amAdmin: Boolean,
    private val busy: Boolean,
    private val memberMenuId: MutableState<Long?>,
    private val conversationUuid: String,
    private val onError: (String?) -> Unit,
    private val onBusy: (Boolean) -> Unit,
    private val scope: CoroutineScope,
    private val memberActionError: MutableState<String?>,
    private val memberActionRetryPending: MutableState<Boolean>,
    private val busyKind: MutableState<String?>,
    private val chat: ChatRepository,
    private val onUpdated: (ConversationDto) -> Unit,
    private val onBanner: (String?) -> Unit,
    private val roleRetryMemberId: MutableState<Long?>,
    private val roleRetryRole: MutableState<String?>,
    private val removeRetryMemberId: MutableState<Long?>,
    private val addRetryPhones: MutableState<List<String>?>,
    private val removeTarget: MutableState<ParticipantDto?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        // uid is null when the participant has no user; such a row is never treated as the viewer
        // and never gets a menu.
        val uid = p.user?.id
        // The uid null check stops a null myUserId from matching a participant that has no user.
        val isMe = uid != null && uid == myUserId
        // The label falls back from name to phone to the literal "Member"; a user with no name but
        // a phone number is shown by that number.
        val displayName = p.user?.name ?: p.user?.phone ?: "Member"
        // A relative avatar path is made absolute through MediaUrlHelper; the result is null when
        // there is no user or no avatar.
        val avatarUrl = p.user?.avatarUrl?.let { MediaUrlHelper.absolute(it) }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // A null or blank URL falls back to the initial, so AsyncImage is never given an
                // empty model.
                if (!avatarUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Locale.ROOT keeps the uppercasing independent of the device locale; for
                    // example, "anna" becomes "A".
                    Text(
                        text = displayName.take(1).uppercase(Locale.ROOT),
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
            }
            Spacer(Modifier.size(12.dp))
            // weight(1f) gives this column all width the avatar and button leave free, so a long
            // name is cut off with an ellipsis instead of pushing the menu button out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = if (isMe) "$displayName (You)" else displayName,
                    fontWeight = if (isMe) FontWeight.SemiBold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The role is compared exactly with "admin"; any other value, null included, is
                // labelled as a member.
                val roleLabel =
                    when {
                        p.role == "admin" && isMe -> "Group admin · you"
                        p.role == "admin" -> "Group admin"
                        isMe -> "Member · you"
                        else -> "Member"
                    }
                val roleColor =
                    when {
                        p.role == "admin" -> GlColors.HubAccent
                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                    }
                Text(
                    text = roleLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = roleColor,
                )
            }
            // The menu appears only when the viewer is an admin, the row has a user id, and the
            // row is not the viewer's own.
            if (amAdmin && uid != null && !isMe) {
                Box(contentAlignment = Alignment.TopStart) {
                    // A click stores this row's uid, which expands this dropdown and collapses any
                    // other row's; the button is disabled while busy.
                    IconButton(
                        onClick = { memberMenuId.value = uid },
                        enabled = !busy,
                    ) {
                        memberMenuIcon()
                    }
                    // Dismissing resets the shared id to null, so no row is left expanded.
                    DropdownMenu(
                        expanded = memberMenuId.value == uid,
                        onDismissRequest = { memberMenuId.value = null },
                    ) {
                        // The menu content is created again on each recomposition and invoked with
                        // the dropdown's ColumnScope as its receiver.
                        MemberDropdownMenuContent(
                            participant = p,
                            memberId = uid,
                            memberMenuIdState = memberMenuId,
                            conversationUuid = conversationUuid,
                            onError = onError,
                            onBusy = onBusy,
                            scope = this@GroupMembersItemContent.scope,
                            memberActionErrorState = memberActionError,
                            memberActionRetryPendingState = memberActionRetryPending,
                            busyKindState = busyKind,
                            chat = chat,
                            onUpdated = onUpdated,
                            onBanner = onBanner,
                            roleRetryMemberIdState = roleRetryMemberId,
                            roleRetryRoleState = roleRetryRole,
                            removeRetryMemberIdState = removeRetryMemberId,
                            addRetryPhonesState = addRetryPhones,
                            removeTargetState = removeTarget,
                        ).invoke(this)
                    }
                }
            }
        }
    }
}
