/*
 * Renders a single chat message row for a lazy list, given the item scope and an index into items.
 * It works out whether the current user sent the message and whether an outbox entry marks its
 * delivery as failed. It then passes everything to ChatMessageRow, together with callback objects
 * bound to MutableState holders that belong to the caller. The view-once busy and error values are
 * shared holders, so each row compares their uuid with its own before it shows them.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.ui.features.ViewOnceSession
import kotlinx.coroutines.CoroutineScope

/**
 * Zeichnet eine Nachrichtenzeile des Chatverlaufs.
 */
internal class ChatMessageItem(
    private val items: List<Any?>,
    private val myUserId: Long?,
    private val deps: ChatScreenDeps,
    private val actions: ChatScreenActions,
    private val isGroup: Boolean,
    private val isPublicRoom: Boolean,
    private val peerId: Long?,
    private val sentBubbleColor: Color,
    private val messageOutbox: MessageOutbox?,
    private val uuid: String,
    private val friendBusyId: MutableState<Long?>,
    private val viewOnceBusyUuid: MutableState<String?>,
    private val viewOnceErrorUuid: MutableState<String?>,
    private val viewOnceErrorText: MutableState<String?>,
    private val scope: CoroutineScope,
    private val friendInfo: MutableState<String?>,
    private val fullscreenImage: MutableState<String?>,
    private val fullscreenVideo: MutableState<Pair<String, String>?>,
    private val actionTarget: MutableState<MessageDto?>,
    private val replyTo: MutableState<MessageDto?>,
    private val editingMessage: MutableState<MessageDto?>,
    private val chat: ChatRepository,
    private val chatContext: Context,
    private val viewOnceSession: MutableState<ViewOnceSession?>,
    private val messages: MutableState<List<MessageDto>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The entry at index i must be a MessageDto, otherwise the cast throws; other item kinds need
     * another renderer.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope, i: Int) {
        val m = items[i] as MessageDto
        // Without a known user id no message counts as mine. Otherwise a match on either the flat
        // senderId or the nested sender id is enough, so a message that carries only one of them
        // still resolves.
        val isMine = myUserId != null &&
                ((m.senderId == myUserId) || (m.sender?.id == myUserId))
        // The outbox is searched by client message id first, using an empty string when that id is
        // missing. Only if that finds nothing does it scan this conversation's entries for one
        // whose id equals the message uuid. With no outbox the result is null.
        val queuedOutbound = messageOutbox?.findByClientMsgId(m.clientMsgId.orEmpty())
            ?: messageOutbox?.forConversation(uuid)?.firstOrNull { it.id == m.uuid }
        // A failure needs at least one attempt and a non-blank error that is not "keys_waiting".
        // For example, attempts 2 with "keys_waiting" is not failed, and attempts 0 with any error
        // is not failed either.
        val deliveryFailed = queuedOutbound != null &&
                queuedOutbound.attempts > 0 &&
                !queuedOutbound.lastError.isNullOrBlank() &&
                queuedOutbound.lastError != "keys_waiting"
        // The callbacks that take m are rebuilt on every composition. The busy flag is true only
        // when the shared busy uuid equals this message's uuid, so a null uuid never shows busy.
        ChatMessageRow(
            m = m,
            isMine = isMine,
            isGroup = isGroup,
            isPublicRoom = isPublicRoom,
            peerId = peerId,
            messageDeliveryFailed = deliveryFailed,
            sentBubbleColor = sentBubbleColor,
            social = deps.social,
            friendBusyId = friendBusyId.value,
            onFriendBusyId = FriendBusyAction(scope = scope, friendBusyId = friendBusyId, friendInfo = friendInfo, deps = deps),
            onOpenStorefront = actions.onOpenStorefront,
            onOpenServicesStaff = actions.onOpenServicesStaff,
            onOpenListing = actions.onOpenListing,
            onOpenFullscreenImage = remember { ChatFullscreenImageAction(fullscreenImage = fullscreenImage) },
            onOpenFullscreenVideo = remember { ChatFullscreenVideoAction(fullscreenVideo = fullscreenVideo) },
            onOpenMenu = ActionTargetSetter(message = m, actionTarget = actionTarget),
            onReplyTo = ReplyToSetter(message = m, replyTo = replyTo, editingMessage = editingMessage),
            viewOnceOpenBusy = viewOnceBusyUuid.value != null && viewOnceBusyUuid.value == m.uuid,
            viewOnceOpenError = if (viewOnceErrorUuid.value == m.uuid) viewOnceErrorText.value else null,
            onViewOnceOpen = ViewOnceMessageHandler(
                scope = scope, viewOnceBusyUuid = viewOnceBusyUuid,
                viewOnceErrorUuid = viewOnceErrorUuid, viewOnceErrorText = viewOnceErrorText,
                chat = chat, chatContext = chatContext, viewOnceSession = viewOnceSession,
                messages = messages,
            ),
            onDismissViewOnceError = remember {
                // Because remember has no keys, the first instance is kept for this call site. It
                // captures the state holders rather than their values.
                ClearViewOnceErrorAction(
                    viewOnceErrorUuid = viewOnceErrorUuid, viewOnceErrorText = viewOnceErrorText,
                )
            },
            myUserId = myUserId,
            chat = chat,
        )
    }
}
