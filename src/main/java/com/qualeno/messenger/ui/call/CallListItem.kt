/*
 * Renders one row of a lazy call-history list: either a date header or a call entry showing the
 * other party's avatar or initial, their name, the call's direction and kind, its time, and a
 * callback button. The caller builds the class with the full row list and a set of shared mutable
 * states, and Compose invokes it once per index. Tapping the row and tapping the button each build
 * an action object that receives the same busy, error, retry and info states, so all rows read and
 * write one shared set of action state. While actionBusyUuid holds a value, row taps and callback
 * buttons in every row are disabled.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material3.Icon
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
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.ui.theme.GlColors

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the rows and the caller-owned state holders. invoke reads their .value during composition,
 * so a row recomposes when an action object changes the busy state.
 */
internal class CallListItem(
    private val items: List<CallListRow>,
    private val myUserId: Long?,
    private val actionBusyUuid: MutableState<String?>,
    private val actionBusyKind: MutableState<String?>,
    private val onOpenChat: (String, String, String) -> Unit,
    private val scope: CoroutineScope,
    private val actionError: MutableState<String?>,
    private val actionRetryCall: MutableState<CallDto?>,
    private val actionRetryPeerId: MutableState<Long?>,
    private val actionRetryTitle: MutableState<String?>,
    private val actionRetryKind: MutableState<String?>,
    private val actionInfo: MutableState<String?>,
    private val chat: ChatRepository,
    private val callPrefs: SettingsPrefs,
    private val onStartCall: (String, String, String, Long) -> Unit,
    private val pendingStartCall: MutableState<Triple<String, String, Pair<String, Long>>?>
) {
    /**
     * Picks the rendering by the row type at index, and index must lie within items or the lookup
     * throws. Any CallListRow kind other than Header and Call draws nothing.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        when (val row = items[index]) {
            is CallListRow.Header -> CallDateHeader(row.label)
            is CallListRow.Call -> {
                val item = row.item
                // A call is outgoing only when the signed-in user is known and placed it. With
                // myUserId 5 and callerId 5 the callee is the peer. With myUserId null every call
                // is treated as incoming and the caller is shown.
                val outgoing = myUserId != null && item.callerId == myUserId
                val peer = if (outgoing) item.callee else item.caller
                val title = peerTitle(myUserId, item)
                val missed = isMissed(myUserId, item)
                // The avatar fallback is the title's first letter in upper case, so "anna" gives
                // "A". An empty title gives "?".
                val initial = title.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
                val avatar = peer?.avatarUrl
                val iconTint = if (missed) GlColors.Danger else MaterialTheme.colorScheme.primary
                val peerId = peer?.id
                // A missing media mode counts as audio, so only an explicit "video" marks a video
                // call.
                val videoCall = (item.mediaMode ?: "audio") == "video"
                // The row can be tapped when it has either a peer id or a non-blank conversation
                // uuid. The callback button further down needs the peer id.
                val rowClickable = peerId != null || !item.conversationUuid.isNullOrBlank()
                // Key that identifies this row while an action on it is in progress.
                val rowUuid = item.uuid ?: peerId?.let { "peer-$it" } ?: "unknown"
                // The row is busy only when the shared busy key equals this row's key. For a call
                // with no uuid and peer id 42, the key is "peer-42".
                val rowBusy = actionBusyUuid.value == rowUuid
                val openBusy = rowBusy && actionBusyKind.value == "message"
                // Both flags stay false unless this row is the busy one. Only the "callback" flag
                // reaches the icon below.
                val callbackBusy = rowBusy && actionBusyKind.value == "callback"

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                ) {
                    // The whole row is the tap target for the open-message action. Because enabled
                    // also requires actionBusyUuid to be null, no row accepts a tap while any
                    // action is running.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                enabled = rowClickable && actionBusyUuid.value == null,
                                onClick = OpenMessageAction(
                                    call = item,
                                    peerId = peerId,
                                    title = title,
                                    onOpenChat = onOpenChat,
                                    scope = scope,
                                    actionBusyUuid = actionBusyUuid,
                                    actionError = actionError,
                                    actionRetryCall = actionRetryCall,
                                    actionRetryPeerId = actionRetryPeerId,
                                    actionRetryTitle = actionRetryTitle,
                                    actionRetryKind = actionRetryKind,
                                    actionInfo = actionInfo,
                                    actionBusyKind = actionBusyKind,
                                    chat = chat
                                )
                            )
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Draws a 48dp circle with the primary colour at 15% alpha behind it. The
                        // background shows behind the initial, and behind the image until it
                        // loads.
                        Box(
                            modifier = Modifier
                                .size(48.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
                            contentAlignment = Alignment.Center
                        ) {
                            // A blank URL is treated like a missing one, so the initial is drawn
                            // instead of attempting a load.
                            if (!avatar.isNullOrBlank()) {
                                AsyncImage(
                                    model = avatar,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                            } else {
                                Text(
                                    text = initial,
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.titleMedium
                                )
                            }
                        }
                        // weight(1f) gives this column the width left between the avatar and the
                        // button. A long subtitle then ellipsizes on its single line rather than
                        // pushing the button out.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = title,
                                color = if (missed) GlColors.Danger else MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.Medium
                            )
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                Icon(
                                    imageVector = when {
                                        // Only an incoming call can be missed; it shows the missed
                                        // icon, matching the red tint and the "Missed" label.
                                        missed -> Icons.AutoMirrored.Filled.CallMissed
                                        outgoing -> Icons.AutoMirrored.Filled.CallMade
                                        else -> Icons.AutoMirrored.Filled.CallReceived
                                    },
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = iconTint
                                )
                                val kindLabel = if (videoCall) "video" else "voice"
                                // This uses the same precedence as the icon, where missed wins
                                // over outgoing, so the text, icon and red tint always agree.
                                val directionLabel = when {
                                    missed -> "Missed"
                                    outgoing -> "Outgoing"
                                    else -> "Incoming"
                                }
                                // The end time is preferred and the ringing time is the fallback,
                                // so a call that never ended is still labelled with when it rang.
                                val whenLabel = callTimeLabel(item.endedAt ?: item.ringingAt)
                                // For a missed video call whose time label is L, the result is
                                // "Missed video call · L". A blank label drops the separator,
                                // giving "Missed video call".
                                val subtitle = buildString {
                                    append(directionLabel)
                                    append(" $kindLabel call")
                                    if (whenLabel.isNotBlank()) {
                                        append(" · ")
                                        append(whenLabel)
                                    }
                                }
                                Text(
                                    text = subtitle,
                                    color = if (missed) GlColors.Danger else MaterialTheme.colorScheme.onSurfaceVariant,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                        // The callback action gets the same shared state as the row tap plus the
                        // call prefs, the start-call callback and the pending-start holder. The
                        // button is enabled only with a peer id and when no action is running
                        // anywhere. callbackBusy, videoCall and missed choose what the icon draws.
                        IconButton(
                            onClick = CallbackAction(
                                call = item,
                                peerId = peerId,
                                title = title,
                                scope = scope,
                                actionBusyUuid = actionBusyUuid,
                                actionError = actionError,
                                actionRetryCall = actionRetryCall,
                                actionRetryPeerId = actionRetryPeerId,
                                actionRetryTitle = actionRetryTitle,
                                actionRetryKind = actionRetryKind,
                                actionInfo = actionInfo,
                                callPrefs = callPrefs,
                                onStartCall = onStartCall,
                                pendingStartCall = pendingStartCall,
                                actionBusyKind = actionBusyKind,
                                chat = chat
                            ),
                            enabled = peerId != null && actionBusyUuid.value == null,
                            content = { CallTypeIcon(callbackBusy, videoCall, missed).Content() }
                        )
                    }
                }
            }
            else -> {}
        }
    }

}
