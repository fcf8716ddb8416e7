/*
 * Draws the chat top bar title as a tappable row with a round initial avatar, the chat title and a
 * one-line status subtitle. ChatHeaderRow is itself a composable function value, so an instance
 * can be passed wherever a HeaderTitleSlot is expected. All the state it shows comes from the
 * caller and is read during composition, so changes to those State values redraw the header.
 * Tapping the row runs a ChatRenameAction built from the rename-related state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.ui.theme.GlColors

/** Composable content type of the chat top bar title. */
internal typealias HeaderTitleSlot = @Composable () -> Unit

/**
 * The MutableState fields are references owned by the caller. This class reads them for display
 * and passes localNickname, renameDraft and showRenameDialog on to ChatRenameAction.
 */
internal class ChatHeaderRow(
    private val isGroup: Boolean,
    private val actions: ChatScreenActions,
    private val localNickname: MutableState<String?>,
    private val peerOriginalName: String,
    private val renameDraft: MutableState<String>,
    private val showRenameDialog: MutableState<Boolean>,
    private val displayTitle: String,
    private val callSettingsPrefs: SettingsPrefs,
    private val isPublicRoom: Boolean,
    private val conversation: MutableState<ConversationDto?>,
    private val online: State<Boolean>,
    private val loading: MutableState<Boolean>,
    private val peerTyping: MutableState<Boolean>,
) : HeaderTitleSlot {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.clickable(
                onClick = remember(isGroup, actions, localNickname, peerOriginalName) {
                    ChatRenameAction(
                        isGroup = isGroup,
                        actions = actions,
                        peerOriginalName = peerOriginalName,
                        localNickname = localNickname,
                        renameDraft = renameDraft,
                        showRenameDialog = showRenameDialog,
                    )
                },
            ),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Surrounding whitespace is trimmed before the first character is taken, so "  bob"
            // gives "B", and a blank title falls back to "?".
            val initial = displayTitle.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(GlColors.ChipSoft),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    initial,
                    color = GlColors.Primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // A weight with fill = false lets the column shrink to its content but never take more
            // than the width left. This bounds the title so its ellipsis can apply.
            Column(
                modifier = Modifier.weight(1f, fill = false),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    displayTitle,
                    color = GlColors.OnSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                )
                val conv = conversation.value
                val hidePeerSeen = callSettingsPrefs.hidePeerLastSeen
                // Presence is worked out only for one-to-one chats. Typing is passed as false
                // because the subtitle choice below handles typing on its own, ahead of presence.
                val peerPresenceSubtitle = if (!isGroup && !isPublicRoom) {
                    PresenceUi.formatPresenceSubtitle(
                        typing = false,
                        online = PresenceUi.isOnline(
                            conv?.peer?.lastSeenAt,
                            conv?.peer?.isOnline,
                        ),
                        lastSeenAt = conv?.peer?.lastSeenAt,
                        hidePeerLastSeen = hidePeerSeen,
                    )
                } else {
                    null
                }
                // The first matching branch wins. Being offline hides everything else, even
                // typing. "Connecting…" shows only while loading and before any conversation has
                // arrived. Typing beats the presence text. Public rooms and groups get labels only
                // when there is no presence text, and a one-to-one chat with no presence text ends
                // up with null.
                val subtitleLine = when {
                    !online.value -> "Offline"
                    loading.value && conversation.value == null -> "Connecting…"
                    peerTyping.value -> "typing…"
                    !peerPresenceSubtitle.isNullOrBlank() -> peerPresenceSubtitle
                    isPublicRoom -> "Public room · QualeNo"
                    isGroup -> {
                        // memberCount is preferred, with the participant list size as a fallback.
                        // For example, 3 gives "3 members" and 1 gives "1 member", while 0 or no
                        // count at all shows the generic group label.
                        val n = conv?.memberCount ?: conv?.participants?.size
                        when {
                            n != null && n > 0 -> if (n == 1) "1 member" else "$n members"
                            else -> "Group · QualeNo"
                        }
                    }
                    else -> null
                }
                if (!subtitleLine.isNullOrBlank() || peerTyping.value) {
                    // The same value sets both the gap between the dots and the text and the size
                    // of each dot.
                    val dotGap = 4f
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(dotGap.dp),
                    ) {
                        // The dots and the primary colour need both typing and a live connection.
                        // When offline while the peer is typing, the line reads "Offline" in the
                        // muted colour with no dots.
                        if (peerTyping.value && online.value) {
                            TypingDots(
                                color = GlColors.Primary,
                                dotSize = dotGap.dp,
                            )
                        }
                        Text(
                            subtitleLine ?: "typing…",
                            color = if (peerTyping.value && online.value) {
                                GlColors.Primary
                            } else {
                                GlColors.OnSurfaceVariant
                            },
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
    }
}
