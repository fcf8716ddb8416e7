/*
 * Shows a modal hub listing the ways to start a new status: six mode rows, an optional privacy row
 * and a Cancel button. StatusComposeHubDialog builds the card and passes each tap to a caller
 * lambda, while HubRow draws one icon-and-title row. The dialog holds no state of its own, so the
 * caller decides when it is shown and hidden.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun StatusComposeHubDialog(
    onDismiss: () -> Unit,
    onSelect: (StatusComposeMode) -> Unit,
    onOpenPrivacy: (() -> Unit)? = null
) {
    // Back presses and taps outside the card go to onDismiss. Because usePlatformDefaultWidth is
    // on, the card's fillMaxWidth fills the platform's default dialog width rather than the whole
    // screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = true)
    ) {
        // clip comes before background so the fill takes the rounded 16dp corners. padding comes
        // last so the content sits inside the coloured card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(StatusWaPalette.TopBar)
                .padding(vertical = 12.dp)
        ) {
            Text(
                text = "New status",
                color = StatusWaPalette.OnBar,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
            )
            Text(
                text = "Choose how to update · Nimbus Status (not Meta)",
                color = StatusWaPalette.Muted,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
            Spacer(Modifier.height(8.dp))

            // Mode rows only report the choice and never call onDismiss, so closing the dialog
            // after a pick is up to onSelect's caller.
            HubRow(Icons.Default.CameraAlt, "Take photo", onClick = { onSelect(StatusComposeMode.PhotoCamera) })
            HubRow(Icons.Default.Videocam, "Record video", onClick = { onSelect(StatusComposeMode.VideoCamera) })
            HubRow(Icons.Default.Image, "Photo gallery", onClick = { onSelect(StatusComposeMode.PhotoGallery) })
            // Uses the same Videocam icon as Record video, so only the title tells these two rows
            // apart.
            HubRow(Icons.Default.Videocam, "Video gallery", onClick = { onSelect(StatusComposeMode.VideoGallery) })
            HubRow(Icons.Default.Edit, "Text status", onClick = { onSelect(StatusComposeMode.Text) })
            HubRow(Icons.Default.Mic, "Voice status", onClick = { onSelect(StatusComposeMode.Voice) })

            // The row appears only when a handler is passed. Since onOpenPrivacy is a read-only
            // parameter, this null check smart-casts it for the call inside the lambda.
            if (onOpenPrivacy != null) {
                // Dismisses the hub before opening privacy, so the two are never shown at once.
                HubRow(
                    icon = Icons.Default.Settings,
                    title = "Status privacy",
                    onClick = {
                        onDismiss()
                        onOpenPrivacy()
                    }
                )
            }

            TextButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(horizontal = 12.dp)
            ) { Text("Cancel") }
        }
    }
}

@Composable
private fun HubRow(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the whole padded row is the touch target, not just the
    // icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // contentDescription is null because the title text beside the icon already labels the
        // row.
        Icon(icon, contentDescription = null, tint = StatusWaPalette.FabPrimary, modifier = Modifier.size(26.dp))
        Text(title, color = StatusWaPalette.OnBar, fontWeight = FontWeight.Medium)
    }
}
