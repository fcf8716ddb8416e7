package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.ui.features.ViewOnceSession
import com.qualeno.messenger.ui.theme.GlColors
import kotlinx.coroutines.CoroutineScope

/**
 * One message row of the chat: the bubble (sender name in groups, quoted reply, body, reactions,
 * time, edited mark and delivery tick), on the right for own messages. A long press makes the
 * message the action target (reply, react, edit, forward, delete).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageBubble(
    message: MessageDto,
    myUserId: Long?,
    deps: ChatScreenDeps,
    actions: ChatScreenActions,
    isGroup: Boolean,
    isPublicRoom: Boolean,
    peerId: Long?,
    sentBubbleColor: Color,
    outbox: MessageOutbox,
    uuid: String,
    friendBusyId: MutableState<Long?>,
    viewOnceBusyUuid: MutableState<String?>,
    viewOnceErrorUuid: MutableState<String?>,
    viewOnceErrorText: MutableState<String?>,
    scope: CoroutineScope,
    friendInfo: MutableState<String?>,
    fullscreenImage: MutableState<String?>,
    fullscreenVideo: MutableState<Pair<String, String>?>,
    actionTarget: MutableState<MessageDto?>,
    replyTo: MutableState<MessageDto?>,
    editingMessage: MutableState<MessageDto?>,
    chat: ChatRepository,
    chatContext: Context,
    viewOnceSession: MutableState<ViewOnceSession?>,
    messagesState: MutableState<List<MessageDto>>,
) {
    // Either the flat senderId or the nested sender id may match the signed-in user.
    val mine = myUserId != null && (message.senderId == myUserId || message.sender?.id == myUserId)
    // A queued copy that has been tried and failed (not merely waiting for keys) shows as failed.
    val queued = outbox.findByClientMsgId(message.clientMsgId.orEmpty())
        ?: outbox.forConversation(uuid).firstOrNull { it.id == message.uuid }
    val failed = queued != null && queued.attempts > 0 &&
        !queued.lastError.isNullOrBlank() && queued.lastError != "keys_waiting"
    val deleted = message.isDeleted == true
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
    ) {
        Surface(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .combinedClickable(
                    onClick = {},
                    onLongClick = ActionTargetSetter(message, actionTarget),
                ),
            shape = RoundedCornerShape(12.dp),
            color = if (mine) sentBubbleColor else GlColors.IncomingBubble,
            shadowElevation = 1.dp,
        ) {
            Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                if ((isGroup || isPublicRoom) && !mine) {
                    val name = message.sender?.name ?: message.sender?.nickname
                    if (!name.isNullOrBlank()) {
                        Text(
                            name,
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = GlColors.Primary,
                        )
                    }
                }
                if (message.isForwarded == true) {
                    Text(
                        "Forwarded",
                        style = MaterialTheme.typography.labelSmall,
                        fontStyle = FontStyle.Italic,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                message.replyTo?.let { MessageReplyQuoteBlock(it, mine) }
                if (deleted) {
                    Text(
                        "This message was deleted",
                        fontStyle = FontStyle.Italic,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    FormattedMessageText(chatMessagePreview(message))
                }
                MessageReactionsRow(message.reactions.orEmpty())
                ChatBubbleMetaRow(
                    time = formatChatBubbleTime(message.createdAt),
                    tick = chatMessageDeliveryTick(message, mine, isGroup, peerId, sendFailed = failed),
                    mine = mine,
                    modifier = Modifier.align(Alignment.End),
                    edited = !message.editedAt.isNullOrBlank(),
                )
            }
        }
    }
}
