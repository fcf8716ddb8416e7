package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The reaction choices ([MESSAGE_REACTION_EMOJIS]); a tap picks one. While [busy] the choices are
 * disabled; [error] is shown above them. The
 * dialog around it holds the cancel action ([showCancel] is false there).
 */
@Composable
internal fun ReactionEmojiPicker(
    onPick: (String) -> Unit,
    showCancel: Boolean,
    busy: Boolean,
    error: String?,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (error != null) {
            Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for (emoji in MESSAGE_REACTION_EMOJIS) {
                Text(
                    emoji,
                    fontSize = 28.sp,
                    modifier = Modifier
                        .clickable(enabled = !busy) { onPick(emoji) }
                        .padding(6.dp),
                )
            }
        }
    }
}
