package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.ui.chat.MESSAGE_REACTION_EMOJIS

/**
 * Reaction buttons under a channel post: each emoji with its count; the caller's own reaction is
 * bold. The buttons are disabled while a reaction of this post is in flight; a failed reaction
 * shows its message below.
 */
@Composable
internal fun ChannelPostReactionsBar(
    post: ChannelPostDto,
    onReact: (String) -> Unit,
    busy: Boolean = false,
    error: String? = null,
) {
    Column {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            MESSAGE_REACTION_EMOJIS.take(4).forEach { emoji ->
                val count = post.reactions?.get(emoji) ?: 0
                TextButton(onClick = { onReact(emoji) }, enabled = !busy) {
                    Text(
                        if (count > 0) "$emoji $count" else emoji,
                        fontWeight = if (post.myReaction == emoji) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }
        if (error != null) {
            Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
        }
    }
}
