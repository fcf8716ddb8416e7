/*
 * Draws one conversation row of the chat list and carries out its long-press actions. ChatListRow
 * reads the flags and unread count from the ConversationDto and renders them with chatListRowTitle
 * and chatListRowPreview. Every menu choice goes through the local change helper, which runs the
 * repository call on the row's coroutine scope. Success hands control to onChanged so the caller
 * reloads; failure leaves the row as drawn and stores the message in changeError. chatListRowTitle
 * is also used by the screen's search filter, so its fallback rules decide which rows a query
 * matches.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatMuteStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.ui.theme.GlColors
import kotlinx.coroutines.launch

/**
 * One conversation of the chat list: avatar initial, title, last message, unread count and the
 * pinned / muted / starred marks. A tap runs [onClick]; a long press opens the menu that pins,
 * archives, mutes or stars the conversation through [chat], then [onChanged] reloads the list.
 * A failed change shows the server's message under the row and leaves the list as it was.
 */
@Composable
internal fun ChatListRow(
    dto: ConversationDto,
    myUserId: Long?,
    chat: ChatRepository,
    onClick: () -> Unit,
    onChanged: suspend () -> Unit,
) {
    // The scope belongs to the row's place in composition, so a change still running when the row
    // leaves the list is cancelled with it.
    val scope = rememberCoroutineScope()
    // A long press sets this true; dismissing the menu or choosing any item through change sets it
    // back to false.
    var menuOpen by remember { mutableStateOf(false) }
    // Null means no error line. The value survives recomposition, so a message stays until the
    // next change attempt clears it.
    var changeError by remember { mutableStateOf<String?>(null) }
    val title = chatListRowTitle(dto)
    // Each nullable flag counts as false when absent, so a null isPinned shows no pin icon and the
    // menu offers Pin.
    val pinned = dto.isPinned == true
    val archived = dto.isArchived == true
    val muted = dto.isMuted == true
    val starred = dto.isStarred == true
    // A missing count is treated as zero, which hides the badge unless the chat is marked unread.
    val unread = dto.unreadCount ?: 0
    // The push service reads a chat's mute from ChatMuteStore, this device's copy of the server's.
    val context = LocalContext.current

    // Every menu item wraps its repository call here. The menu and the old error are cleared
    // synchronously before the launch, so the dropdown closes at once and a stale error does not
    // linger while the call runs.
    fun change(action: suspend () -> Unit) {
        menuOpen = false
        changeError = null
        // onChanged runs only after the action returns normally, so the list reloads only on
        // success; any thrown error is turned into the text under the row by ApiError.message.
        scope.launch {
            runCatching { action() }
                .onSuccess { onChanged() }
                .onFailure { changeError = ApiError.message(it) }
        }
    }

    // The Column stacks the row above its error line, and the Box lets the dropdown anchor to the
    // row.
    Column {
        Box {
            ListItem(
                modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = { menuOpen = true }),
                leadingContent = {
                    Box(
                        modifier = Modifier.size(44.dp).background(GlColors.HubAccentSoft, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The avatar letter is the first character of the title, upper-cased; for
                        // an empty title, take(1) gives an empty string rather than throwing.
                        Text(title.take(1).uppercase(), color = GlColors.PrimaryDark)
                    }
                },
                headlineContent = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                supportingContent = {
                    Text(
                        chatListRowPreview(dto, myUserId),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = GlColors.OnSurfaceVariant,
                    )
                },
                trailingContent = {
                    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The marks appear in the order star, mute, pin, and each one shows only
                        // when its flag is true.
                        Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                            if (starred) Icon(Icons.Filled.Star, contentDescription = "Starred", modifier = Modifier.size(16.dp), tint = GlColors.OnSurfaceVariant)
                            if (muted) Icon(Icons.Filled.NotificationsOff, contentDescription = "Muted", modifier = Modifier.size(16.dp), tint = GlColors.OnSurfaceVariant)
                            if (pinned) Icon(Icons.Filled.PushPin, contentDescription = "Pinned", modifier = Modifier.size(16.dp), tint = GlColors.OnSurfaceVariant)
                        }
                        // The badge also shows for a chat marked unread with a zero count, and
                        // then holds a single space, which draws an empty dot. A muted chat gets
                        // the variant grey instead of the progress colour.
                        if (unread > 0 || dto.isMarkedUnread == true) {
                            Box(
                                modifier = Modifier
                                    .background(if (muted) GlColors.OnSurfaceVariant else GlColors.Progress, CircleShape)
                                    .padding(horizontal = 7.dp, vertical = 2.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    if (unread > 0) unread.toString() else " ",
                                    color = Color.White,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                },
            )
            // Each label reads the current flag and each action sends the opposite value; for
            // example, a pinned chat offers Unpin and sends pinConversation(uuid, false).
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(
                    text = { Text(if (pinned) "Unpin" else "Pin") },
                    onClick = { change { chat.pinConversation(dto.uuid, !pinned) } },
                )
                DropdownMenuItem(
                    text = { Text(if (archived) "Unarchive" else "Archive") },
                    onClick = { change { chat.archiveConversation(dto.uuid, !archived) } },
                )
                DropdownMenuItem(
                    text = { Text(if (muted) "Unmute" else "Mute") },
                    onClick = {
                        change {
                            // Unmuting sends no duration, while muting always asks for duration
                            // forever. The result of whichever call ran goes into the let, so
                            // ChatMuteStore stores the isMuted and mutedUntil the server returned
                            // rather than the requested state.
                            if (muted) {
                                chat.muteConversation(dto.uuid, muted = false)
                            } else {
                                chat.muteConversation(dto.uuid, muted = true, duration = "forever")
                            }.let { ChatMuteStore(context).syncFromServer(dto.uuid, it.isMuted == true, it.mutedUntil) }
                        }
                    },
                )
                DropdownMenuItem(
                    text = { Text(if (starred) "Unstar" else "Star") },
                    onClick = { change { chat.starConversation(dto.uuid, !starred) } },
                )
            }
        }
        // The error line sits below the row, outside the Box, and is removed when the next change
        // clears changeError.
        changeError?.let {
            Text(
                it,
                color = GlColors.Danger,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
            )
        }
    }
}

/** The row's title: group title or "Group"; for a direct chat the peer's name, phone or "Chat". */
internal fun chatListRowTitle(dto: ConversationDto): String =
    if ((dto.type ?: "direct") == "group") {
        // Any type other than group takes the other branch, including a null type, which counts as
        // direct; a group with a null title shows Group.
        dto.title ?: "Group"
    } else {
        // A direct chat falls back from the peer's name to the phone, then to Chat; a peer with a
        // null name but a phone number is titled by that number.
        dto.peer?.name ?: dto.peer?.phone ?: "Chat"
    }

/** The last message as one line: "You: " before one's own, a media kind in brackets without text. */
private fun chatListRowPreview(dto: ConversationDto, myUserId: Long?): String {
    // With no last message, the preview line is empty.
    val last = dto.lastMessage ?: return ""
    // The checks run in order: the deleted flag wins over the body, the body wins over the media
    // label, and a blank body of type text gives an empty string. For example, type photo with no
    // body gives [photo].
    val text = when {
        last.isDeleted == true -> "Message deleted"
        !last.body.isNullOrBlank() -> last.body
        !last.type.isNullOrBlank() && last.type != "text" -> "[${last.type}]"
        else -> ""
    }
    // The prefix needs a known user id, so with myUserId null even one's own message gets no
    // prefix. A deleted message of one's own reads "You: Message deleted".
    return if (myUserId != null && last.senderId == myUserId) "You: $text" else text
}
