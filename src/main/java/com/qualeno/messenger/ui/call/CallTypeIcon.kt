/*
 * Draws the leading icon of a call row. While that row's callback is running it shows a small
 * spinner; otherwise it shows a phone or camera glyph, tinted to mark missed calls.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.ui.theme.GlColors

internal class CallTypeIcon(
    private val rowBusyCallback: Boolean,
    private val isVideo: Boolean,
    private val missedFinal: Boolean,
) {
    @Composable
    fun Content() {
        // The spinner replaces the icon entirely, so neither the call type nor the missed tint
        // shows while the row is busy.
        if (rowBusyCallback) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            // isVideo picks both the glyph and the spoken description. missedFinal only changes
            // the tint, from Progress to Danger.
            Icon(
                imageVector = if (isVideo) Icons.Default.Videocam else Icons.Default.Call,
                contentDescription = if (isVideo) "Video call" else "Voice call",
                modifier = Modifier.size(22.dp),
                tint = if (missedFinal) GlColors.Danger else GlColors.Progress,
            )
        }
    }
}
