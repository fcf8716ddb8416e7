/*
 * Renders the caption field and the cancel and send row beneath the media picker. Caption and
 * selection live in MutableState holders shared with the caller, and are read and written only
 * through readCaption, writeCaption and readSelected. The send button looks up the current
 * selection when clicked. If one exists, it passes the item's uri, the trimmed caption, its
 * isVideo flag and viewOnce to onSend. The button's enabled state, background and icon tint all
 * follow whether a selection is present.
 */
package com.qualeno.messenger.ui.chat

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Bottom part of the media picker:
 * - Optional caption text (up to 2000 characters).
 * - Cancel and send buttons; send is enabled once an item is selected.
 */
@Composable
internal fun MediaPickDialogContent(
    caption: MutableState<String>,
    onDismiss: () -> Unit,
    onSend: (Uri, String, Boolean, Boolean) -> Unit,
    viewOnce: Boolean,
    selected: MutableState<ChatMediaPickItem?>,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OutlinedTextField(
            value = readCaption(caption),
            onValueChange = { writeCaption(caption, it.take(2000)) },
            placeholder = { Text("Type a message") },
            maxLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Bottom bar: cancel + send button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(
                onClick = onDismiss,
                enabled = true,
                content = { Text("Cancel") },
            )

            // Computed once per composition; the button stays disabled while readSelected returns
            // null.
            val canSend = readSelected(selected) != null
            IconButton(
                onClick = {
                    val it = readSelected(selected) ?: return@IconButton
                    onSend(
                        it.uri,
                        readCaption(caption).trim(),
                        it.isVideo,
                        viewOnce,
                    )
                },
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(
                        if (readSelected(selected) != null) GlColors.Primary else MaterialTheme.colorScheme.surfaceVariant,
                    ),
                enabled = canSend,
                content = {
                    Icon(
                        Icons.AutoMirrored.Filled.Send,
                        contentDescription = "Send",
                        tint = if (readSelected(selected) != null) {
                            // Uses the same null check as the background, pairing the Primary
                            // background with onPrimary.
                            MaterialTheme.colorScheme.onPrimary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                    )
                },
            )
        }
    }
}
