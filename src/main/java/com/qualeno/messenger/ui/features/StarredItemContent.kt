/*
 * Renders one row of a starred-messages list: a circular thumbnail or type icon, an optional chat
 * title, a text or media-type label, a time line and a star button. Tapping the row calls
 * openStarredChat with onOpenChat and banner, and tapping the star calls onUnstarClick with the
 * message uuid, the scope, the repository and the shared state holders. unstarringUuid is shared
 * by every row, so while it holds any uuid every star button is disabled. Only the row whose
 * message matches it also stops responding to taps.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.StarredItemDto
import kotlinx.coroutines.CoroutineScope

/**
 * All state comes in from the caller as MutableState holders, so every row reads and writes the
 * same list, error, retry and banner values.
 */
@Composable
internal fun LazyItemScope.StarredItemContent(
    item: StarredItemDto,
    conversationUuid: String?,
    unstarringUuid: MutableState<String?>,
    onOpenChat: (String, String, String?, String?) -> Unit,
    banner: MutableState<String?>,
    toggleError: MutableState<String?>,
    scope: CoroutineScope,
    features: FeaturesRepository,
    itemsState: MutableState<List<StarredItemDto>>,
    toggleRetryUuid: MutableState<String?>,
) {
    val m = item.message
    // When the message or its type is null, type is empty and every check below falls through to a
    // default: the "(media)" title unless a body exists, and an amber star icon.
    val type = m?.type.orEmpty()
    val mediaUrl = m?.mediaUrl?.let { MediaUrlHelper.absolute(it) }
    // A thumbnail is used only for visual types with a non-blank absolute url. For example, a
    // "document" with a mediaUrl still gets the Description icon.
    val imageUrl = mediaUrl?.takeIf {
        it.isNotBlank() &&
            (type == "image" || type == "video" || type == "video_note" || type == "sticker")
    }

    // The "== true" turns a null result into false, so a row whose message has no uuid never
    // counts as unstarring.
    val isUnstarring =
        item.message?.uuid?.let { unstarringUuid.value == it } == true
    // A non-blank body wins over the type. For example, an image with body "Beach" shows "Beach",
    // while one with no body shows "Photo". Documents prefer the payload fileName.
    val title = when {
        !m?.body.isNullOrBlank() -> m?.body.orEmpty()
        type == "image" -> "Photo"
        type == "document" -> m?.payload?.fileName ?: "Document"
        type == "video" || type == "video_note" -> "Video"
        type == "audio" || type == "voice" -> "Voice message"
        type == "location" -> "Location"
        type == "contact" -> "Contact"
        type == "sticker" -> "Sticker"
        else -> "(media)"
    }
    // The chat title is shown only when the list is not limited to one conversation.
    val jumpChat = conversationUuid.isNullOrBlank()

    // Taps are ignored only while this row's own message is being unstarred.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(enabled = !isUnstarring) { openStarredChat(item, onOpenChat, banner) }
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (imageUrl != null) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = null,
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Types without their own icon, such as location, contact, text or a sticker
                // without a url, get the star.
                Icon(
                    when {
                        type == "image" -> Icons.Default.Image
                        type == "document" -> Icons.Default.Description
                        type == "video" || type == "video_note" -> Icons.Default.Videocam
                        type == "audio" || type == "voice" -> Icons.Default.Mic
                        else -> Icons.Default.Star
                    },
                    contentDescription = null,
                    tint = if (type.isNotBlank() && type != "text" && type != "encrypted")
                        MaterialTheme.colorScheme.onPrimaryContainer else Color(0xFFE6A817),
                )
            }
        }
        Spacer(Modifier.size(12.dp))
        // weight(1f) gives the column the remaining width, which keeps the star button at the
        // row's end.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            if (jumpChat) {
                Text(
                    item.conversation?.title ?: "Chat",
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Text(
                title,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
            // starredAt is preferred over the message's createdAt. A null or blank formatted
            // result is dropped, leaving just "Jump to chat". With a formatted value X, the line
            // reads "X · Jump to chat".
            Text(
                listOf(item.starredAt ?: item.message?.createdAt)
                    .mapNotNull { formatStarredAt(it).takeIf { s -> !s.isNullOrBlank() } }
                    .let { parts ->
                        listOf(parts, listOfNotNull("Jump to chat")).flatten()
                    }
                    .joinToString(" · "),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Only one unstar request may run at a time.
        val disabled = isUnstarring || unstarringUuid.value != null
        // A null message uuid is passed on unchanged. How it is handled is left to onUnstarClick.
        IconButton(
            onClick = {
                onUnstarClick(
                    msgUuid = item.message?.uuid,
                    scope = scope,
                    toggleError = toggleError,
                    unstarringUuid = unstarringUuid,
                    features = features,
                    items = itemsState,
                    banner = banner,
                    toggleRetryUuid = toggleRetryUuid,
                )
            },
            enabled = !disabled,
        ) {
            Icon(
                Icons.Default.Star,
                contentDescription = null,
                tint = if (isUnstarring) {
                    MaterialTheme.colorScheme.onPrimaryContainer
                } else Color.Unspecified,
            )
        }
    }
    // The divider follows every row, including the last one in the list.
    HorizontalDivider(
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f),
    )
}
