/*
 * Renders one chat message bubble and chooses which body to draw. ChatMessageRow first computes
 * shared values: the deleted flag, the type taken from type or mediaType, the formatted time and
 * the delivery tick. It aligns the bubble by ownership, then picks one body from an ordered when
 * in which the first true branch wins. Photo, video and document bodies receive the time and tick
 * and draw them themselves; for every other body, the shared meta row is drawn last, after the
 * reactions. The row keeps no remembered state: menu, reply, fullscreen, view-once and
 * friend-request actions all come from the caller.
 */
package com.qualeno.messenger.ui.chat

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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.ui.features.ViewOnceConsumedBubble
import com.qualeno.messenger.ui.features.ViewOnceLockedBubble
import com.qualeno.messenger.ui.features.ViewOnceSenderChip
import com.qualeno.messenger.ui.services.ServiceBookingMessageContent
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.ui.payments.PeerPaymentMessageRow
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.voice.VoiceNoteWithTranscript

/**
 * One message of the conversation: the bubble (sender name in groups, plus "Add friend" in rooms;
 * forwarded mark, quoted reply, then the body: view-once, photo, video, document, voice note with
 * transcript, service booking, catalog share, location map or text), reactions and the time/tick
 * row. A long press opens the message's actions ([onOpenMenu]); a double tap replies ([onReplyTo]).
 */
@Composable
internal fun ChatMessageRow(
    m: MessageDto,
    isMine: Boolean,
    isGroup: Boolean,
    isPublicRoom: Boolean,
    peerId: Long?,
    messageDeliveryFailed: Boolean,
    sentBubbleColor: Color,
    social: SocialRepository?,
    friendBusyId: Long?,
    onFriendBusyId: (Long) -> Unit,
    onOpenStorefront: (String, String) -> Unit,
    onOpenServicesStaff: (String) -> Unit,
    onOpenListing: (String) -> Unit = ChatMessageRowOpenListingNoOp,
    onOpenFullscreenImage: (String) -> Unit = ChatMessageRowOpenFullscreenImageNoOp,
    onOpenFullscreenVideo: (String, String?) -> Unit = ChatMessageRowOpenFullscreenVideoNoOp,
    onOpenMenu: () -> Unit = ChatMessageRowOpenMenuNoOp,
    onReplyTo: () -> Unit = ChatMessageRowReplyToNoOp,
    viewOnceOpenBusy: Boolean = false,
    viewOnceOpenError: String? = null,
    onViewOnceOpen: (MessageDto) -> Unit = ChatMessageRowViewOnceOpenNoOp,
    onDismissViewOnceError: () -> Unit = ChatMessageRowDismissViewOnceErrorNoOp,
    myUserId: Long? = null,
    chat: ChatRepository? = null,
) {
    // A deleted message skips every media branch and always gets the shared meta row.
    val deleted = m.isDeleted == true
    // type falls back to mediaType, so a message that sets only mediaType still picks the matching
    // body.
    val type = m.type ?: m.mediaType
    val time = formatChatBubbleTime(m.createdAt)
    // The tick is computed for every message, and the caller's delivery-failure flag is passed in
    // as sendFailed.
    val tick = chatMessageDeliveryTick(m, isMine, isGroup, peerId, sendFailed = messageDeliveryFailed)
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
    ) {
        // A long press opens the caller's menu and a double tap replies; widthIn caps the bubble
        // at 300 dp.
        Surface(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .combinedClickable(
                    onClick = ChatMessageRowClickNoOp,
                    onLongClick = onOpenMenu,
                    onDoubleClick = onReplyTo,
                ),
            shape = RoundedCornerShape(12.dp),
            color = if (isMine) sentBubbleColor else GlColors.IncomingBubble,
            shadowElevation = 1.dp,
        ) {
            Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                // The sender id prefers the embedded sender object and falls back to senderId.
                val senderId = m.sender?.id ?: m.senderId
                // Names show only on other people's messages in groups and rooms; one's own
                // messages and direct chats show none.
                if ((isGroup || isPublicRoom) && !isMine) {
                    // The name falls back to the nickname. When the result is blank the name is
                    // hidden, but the Add friend button can still appear.
                    val name = m.sender?.name ?: m.sender?.nickname
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (!name.isNullOrBlank()) {
                            Text(
                                name,
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.SemiBold,
                                color = GlColors.Primary,
                            )
                        }
                        // Room members who are strangers can be sent a friend request from here.
                        if (isPublicRoom && social != null && senderId != null) {
                            // While this sender's request is in flight, friendBusyId equals
                            // senderId, so the button shows … and is disabled against a second
                            // tap; buttons for other senders stay enabled.
                            TextButton(
                                onClick = ChatMessageRowFriendRequest(onFriendBusyId, senderId),
                                enabled = friendBusyId != senderId,
                            ) { Text(if (friendBusyId == senderId) "…" else "Add friend") }
                        }
                    }
                }
                if (m.isForwarded == true) {
                    Text(
                        "Forwarded",
                        style = MaterialTheme.typography.labelSmall,
                        fontStyle = FontStyle.Italic,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The quote block is drawn only when replyQuoteFromMessage returns a quote.
                replyQuoteFromMessage(m)?.let { MessageReplyQuoteBlock(it, isMine) }
                // The URL is made absolute where the helper returns a value; otherwise the raw
                // mediaUrl is kept, so a null stays null.
                val media = MediaUrlHelper.absolute(m.mediaUrl) ?: m.mediaUrl
                // The view-once flag can be set on the message itself or in its payload.
                val viewOnce = m.viewOnce == true || m.payload?.viewOnce == true
                // Photo, video and document bubbles draw their own time and tick.
                val ownMeta = !deleted && !viewOnce && !media.isNullOrBlank() &&
                    type in listOf("image", "video", "video_note", "document")
                // Branch order sets priority: deleted, view-once, image, video, document, voice,
                // payment, booking, catalog, location, then text. The media branches also need a
                // non-blank URL, so an image with a blank URL falls through to the text preview.
                when {
                    deleted -> Text(
                        "This message was deleted",
                        fontStyle = FontStyle.Italic,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    viewOnce -> {
                        val opened = m.viewOnceOpened == true
                        // A video_note counts as video for the view-once bubbles.
                        val isVideo = type == "video" || type == "video_note"
                        when {
                            // The sender sees only a chip with the opened state. A receiver sees a
                            // consumed bubble once opened, or otherwise a locked bubble whose open
                            // and retry go to onViewOnceOpen with the caller's busy and error
                            // values.
                            isMine -> ViewOnceSenderChip(opened = opened, isVideo = isVideo)
                            opened -> ViewOnceConsumedBubble(isVideo = isVideo)
                            else -> ViewOnceLockedBubble(
                                isVideo = isVideo,
                                loading = viewOnceOpenBusy,
                                error = viewOnceOpenError,
                                onOpen = ChatMessageRowOpenViewOnce(onViewOnceOpen, m),
                                onRetry = ChatMessageRowRetryViewOnce(onViewOnceOpen, m),
                                onDismiss = onDismissViewOnceError,
                            )
                        }
                    }
                    // The image body gets the absolute URL and the message body as its caption.
                    type == "image" && !media.isNullOrBlank() -> ChatImageMessage(
                        imageUrl = media,
                        caption = m.body,
                        time = time,
                        tick = tick,
                        mine = isMine,
                        onOpen = onOpenFullscreenImage,
                        messageUuid = m.uuid,
                    )
                    (type == "video" || type == "video_note") && !media.isNullOrBlank() -> ChatVideoBubble(
                        mediaUrl = m.mediaUrl,
                        durationMs = m.payload?.durationMs,
                        mine = isMine,
                        time = time,
                        tick = tick,
                        onOpen = ChatMessageRowOpenVideo(onOpenFullscreenVideo, m),
                    )
                    // The video and document bodies receive the raw mediaUrl, whereas the image
                    // and voice bodies get the absolute one.
                    type == "document" && !media.isNullOrBlank() -> ChatDocumentBubble(
                        mediaUrl = m.mediaUrl,
                        fileName = m.payload?.fileName,
                        mimeType = m.payload?.mime,
                        mine = isMine,
                        time = time,
                        tick = tick,
                    )
                    (type == "voice" || type == "audio") && !media.isNullOrBlank() -> VoiceNoteWithTranscript(
                        message = m,
                        url = media,
                        durationMs = m.payload?.durationMs,
                    )
                    (type == "payment" || type == "payment_request") && chat != null ->
                        PeerPaymentMessageRow(message = m, myUserId = myUserId, mine = isMine, chat = chat)
                    // The booking uuid may sit on the message or in its payload; either one being
                    // non-blank selects the booking body.
                    !(m.bookingUuid ?: m.payload?.bookingUuid).isNullOrBlank() -> ServiceBookingMessageContent(
                        message = m,
                        onOpenStorefront = onOpenStorefront,
                        onOpenServicesStaff = onOpenServicesStaff,
                    )
                    // A catalog share reads its title, uuid and shop from the payload; a missing
                    // title reads Catalog item.
                    !m.payload?.catalogUuid.isNullOrBlank() -> {
                        val p = m.payload
                        Text(p?.title ?: "Catalog item", fontWeight = FontWeight.SemiBold)
                        Row {
                            // orEmpty only satisfies the nullable type, since the branch guard
                            // already requires a non-blank catalogUuid.
                            TextButton(onClick = { onOpenListing(p?.catalogUuid.orEmpty()) }) { Text("View") }
                            val biz = p?.businessUuid
                            if (!biz.isNullOrBlank()) {
                                // The Shop button appears only with a business uuid, and a missing
                                // business name is passed as Shop.
                                TextButton(onClick = { onOpenStorefront(biz, p?.businessName ?: "Shop") }) {
                                    Text("Shop")
                                }
                            }
                        }
                    }
                    (type == "location" || type == "live_location") && m.payload?.lat != null && m.payload.lng != null -> {
                        // The branch condition has already checked both coordinates for null, so
                        // the map gets real values; the text preview is drawn below it.
                        LocationMapPreview(m.payload.lat, m.payload.lng)
                        FormattedMessageText(chatMessagePreview(m))
                    }
                    else -> FormattedMessageText(chatMessagePreview(m))
                }
                // Reactions are drawn for every message, deleted ones included, with a null list
                // treated as empty.
                MessageReactionsRow(m.reactions.orEmpty())
                // Skipped when the body already drew its own time and tick, so no bubble shows
                // them twice. The edited mark shows when editedAt is non-blank.
                if (!ownMeta) {
                    ChatBubbleMetaRow(
                        time = time,
                        tick = tick,
                        mine = isMine,
                        modifier = Modifier.align(Alignment.End),
                        edited = !m.editedAt.isNullOrBlank(),
                    )
                }
            }
        }
    }
}
