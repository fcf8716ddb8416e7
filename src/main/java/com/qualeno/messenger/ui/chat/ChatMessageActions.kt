/*
 * Builds the chat screen's message-level UI: text previews of a message, the quoted-reply block,
 * the reactions row, the long-press action sheet, dialogs for reacting, deleting and forwarding,
 * and a banner above the composer. Message data flows from MessageDto and ReplyToDto through
 * chatMessagePreview and replyQuoteFromMessage into plain strings that the composables render. The
 * caller owns every busy and error flag and every callback, and the dialogs only pass choices
 * back. The forward picker also keeps its own remembered selection set.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessageReactionDto
import com.qualeno.messenger.data.api.ReplyToDto

/**
 * Falls through three levels: the trimmed body if it is non-empty, then a fixed label for known
 * types, then the raw type or "Message". For example, a document with a blank body and payload
 * fileName "a.pdf" gives "a.pdf", and a type "poll" with no body gives "poll".
 */
internal fun chatMessagePreview(message: MessageDto): String {
    // Trimming first makes a whitespace-only body count as empty, so it falls through to the type
    // label.
    val t = message.body?.trim().orEmpty()
    if (t.isNotEmpty()) return t
    val ty = message.type
    if (ty != null) {
        when (ty) {
            "image" -> return "📷 Photo"
            "video", "video_note" -> return "🎬 Video"
            "voice", "audio" -> return "🎤 Voice"
            "document" -> {
                // A non-null file name is returned as it is, ahead of the generic document label.
                message.payload?.fileName?.let { return it }
                return "📎 Document"
            }
            "sticker" -> return "Sticker"
        }
    }
    // Reached for a null type and for unlisted types, so a "text" message with a blank body
    // previews as "text".
    return message.type ?: "Message"
}

/**
 * Prefers the structured replyTo and otherwise rebuilds a quote from the flat payload fields. It
 * returns null when there is no payload, or when uuid, body and type are all blank.
 */
internal fun replyQuoteFromMessage(message: MessageDto): ReplyToDto? {
    message.replyTo?.let { return it }
    val p = message.payload ?: return null
    // Sender is not part of this check, so a payload that carries only replyToSender still yields
    // no quote.
    if (p.replyToUuid.isNullOrBlank() && p.replyToBody.isNullOrBlank() && p.replyToType.isNullOrBlank()) {
        return null
    }
    return ReplyToDto(
        uuid = p.replyToUuid,
        body = p.replyToBody,
        type = p.replyToType,
        sender = p.replyToSender,
    )
}

/**
 * Shows the quoted sender on one line and up to two lines of quoted text. The tint is slightly
 * stronger on the user's own messages (alpha 0.12 against 0.08) so the block still stands out on
 * that bubble.
 */
@Composable
internal fun MessageReplyQuoteBlock(quote: ReplyToDto, mine: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = if (mine) 0.12f else 0.08f))
            .padding(horizontal = 8.dp, vertical = 5.dp),
    ) {
        val sender = quote.sender?.takeIf { it.isNotBlank() } ?: "Reply"
        Text(
            text = sender,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        val snippet = when (quote.type) {
            "image" -> "📷 Photo"
            "video", "video_note" -> "🎬 Video"
            "voice", "audio" -> "🎤 Voice"
            else -> null
        }
        // Order is a non-blank body, then a media label, then the raw type or "Message". Unlike
        // chatMessagePreview, documents and stickers have no label here, so a sticker quote with a
        // blank body shows "sticker".
        val snippetText = quote.body?.takeIf { it.isNotBlank() }
            ?: snippet
            ?: (quote.type ?: "Message")
        Text(
            text = snippetText,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Draws nothing for an empty list. Entries with a null or blank emoji are skipped, so a non-empty
 * list can still produce an empty padded Row.
 */
@Composable
internal fun MessageReactionsRow(
    reactions: List<MessageReactionDto>,
) {
    if (reactions.isEmpty()) return
    Row(
        modifier = Modifier.padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        for (r in reactions) {
            val emoji = r.emoji ?: continue
            if (emoji.isBlank()) continue
            // Count comes from count, else the size of userIds, else 1, and is floored at 1. For
            // example, a null count with three userIds gives the emoji followed by 3, and a count
            // of 0 shows the emoji alone.
            val c = (r.count ?: r.userIds?.size ?: 1).coerceAtLeast(1)
            val label = if (c > 1) "$emoji$c" else emoji
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Opens fully expanded, because the partial state is skipped. Reply, React, Forward and Delete
 * always appear, Star only when canStar, and Edit only when showEdit. Each row just invokes its
 * callback; nothing here hides the sheet after an action, so that is left to the caller or
 * onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatMessageActionsSheet(
    message: MessageDto,
    mine: Boolean,
    canStar: Boolean,
    onDismiss: () -> Unit,
    onReply: () -> Unit,
    onReact: () -> Unit,
    onStar: () -> Unit,
    onEdit: () -> Unit,
    onForward: () -> Unit,
    onDelete: () -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Edit follows the server's canEdit when it is set; when it is null it falls back to the type,
    // so plain text or untyped messages qualify.
    val canEditBody = message.canEdit ?: (
        message.type == "text" || message.type.isNullOrBlank()
        )
    // All three conditions must hold. A server canEdit of true on an own image with an empty body
    // still hides Edit.
    val showEdit = mine && canEditBody && !message.body.isNullOrBlank()
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
    ) {
        Column(
            modifier = Modifier
                .padding(bottom = 24.dp),
        ) {
            Text(
                text = chatMessagePreview(message),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            HorizontalDivider()
            ActionRow("Reply", onReply)
            ActionRow("React", onReact)
            if (canStar) {
                // A null isStarred counts as not starred, so the row reads "Star".
                ActionRow(if (message.isStarred == true) "Unstar" else "Star", onStar)
            }
            if (showEdit) {
                ActionRow("Edit", onEdit)
            }
            ActionRow("Forward", onForward)
            ActionRow("Delete", onDelete)
        }
    }
}

/**
 * clickable comes before padding, so the padded area is part of the touch target across the full
 * width.
 */
@Composable
private fun ActionRow(label: String, onClick: () -> Unit) {
    Text(
        text = label,
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
    )
}

/**
 * While busy, outside taps and back presses are ignored and the button is disabled, so the dialog
 * cannot close mid-request. busy and error are passed through to the picker.
 */
@Composable
internal fun ChatReactDialog(
    busy: Boolean,
    error: String?,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
    onRetry: (() -> Unit)? = null,
) {
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { },
        text = {
            ReactionEmojiPicker(
                onPick = onPick,
                showCancel = false,
                busy = busy,
                error = error,
            )
        },
        confirmButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { }
        },
    )
}

/**
 * Picks one of three explanations and hides the everyone option when it is not allowed. A
 * non-blank everyoneRemainingLabel is appended after a separator, for example "both sides · 5 min
 * left."
 */
@Composable
internal fun ChatDeleteMessageDialog(
    canDeleteEveryone: Boolean,
    busy: Boolean,
    onDeleteMe: () -> Unit,
    onDeleteEveryone: () -> Unit,
    onDismiss: () -> Unit,
    everyoneRemainingLabel: String? = null,
) {
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { },
        text = {
            val explain = when {
                !canDeleteEveryone -> "Delete for me only removes it from this device’s view."
                everyoneRemainingLabel.isNullOrBlank() ->
                    "Delete for everyone removes it for both sides (if still allowed)."
                else ->
                    "Delete for everyone removes it for both sides · $everyoneRemainingLabel."
            }
            Text(explain)
        },
        confirmButton = {
            Column {
                // While busy, both delete buttons read "Deleting…" and are disabled, which
                // prevents a second request.
                if (canDeleteEveryone) {
                    TextButton(onClick = onDeleteEveryone, enabled = !busy) {
                        Text(if (busy) "Deleting…" else "Delete for everyone")
                    }
                }
                TextButton(onClick = onDeleteMe, enabled = !busy) {
                    Text(if (busy) "Deleting…" else "Delete for me")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { }
        },
    )
}

@Composable
internal fun ChatForwardPickerDialog(
    conversations: List<ConversationDto>,
    busy: Boolean,
    error: String?,
    onForward: (List<String>) -> Unit,
    onDismiss: () -> Unit,
) {
    // The remembered set is shared by the list content and the confirm action. It survives
    // recomposition but resets when the dialog leaves composition.
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { },
        text = {
            Column {
                if (error != null) {
                    Text(
                        error,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // With no conversations, a hint replaces the list. Confirm stays disabled unless
                // the selection is already non-empty.
                if (conversations.isEmpty()) {
                    Text("No other chats in cache — open Chats online once, then retry.")
                } else {
                    // The height cap keeps long chat lists scrolling inside the dialog instead of
                    // pushing the buttons off screen.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 320.dp),
                        content = ChatForwardList(conversations, selected),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = ChatForwardConfirmAction(onForward, selected),
                enabled = !busy && selected.value.isNotEmpty(),
            ) {
                // The label lambda is invoked with the button's RowScope receiver, because
                // TextButton content is a RowScope extension.
                ChatForwardLabel(busy).invoke(this)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { }
        },
    )
}

/**
 * A colored side bar sits beside a title and a one-line preview, followed by a clear button that
 * calls onClear.
 */
@Composable
internal fun ComposerContextBanner(
    title: String,
    preview: String,
    onClear: () -> Unit,
) {
    // This fixed color is used by both the bar and the title and does not follow the theme.
    val accent = Color(0xFF00A884)
    // height(IntrinsicSize.Min) sizes the Row to its content, so the bar's fillMaxHeight matches
    // the text column rather than the maximum available height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.85f)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .width(4.dp)
                .fillMaxHeight()
                .background(accent),
        )
        // weight(1f) gives the text the leftover width, which keeps the clear button at the end
        // and lets a long preview ellipsize.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelMedium,
                color = accent,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = preview,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        TextButton(onClick = onClear) { }
    }
}
