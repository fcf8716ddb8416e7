/*
 * Draws the "Updates" heading row of the channel profile and adds a "+ Post" button for the
 * channel's owner that sets the shared compose flag, as the empty-posts row does.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.qualeno.messenger.data.api.ChannelDto

@Composable
internal fun LazyItemScope.ChannelProfileUpdatesRow(
    channelState: MutableState<ChannelDto?>,
    composeOpenState: MutableState<Boolean>,
) {
    // SpaceBetween keeps the title at the left edge and the optional button at the right edge of
    // the full-width row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Updates",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // The button is hidden when the channel is null or isOwner is false or null. Pressing it
        // only sets the flag to true, never back to false.
        if (channelState.value?.isOwner == true) {
            TextButton(onClick = { composeOpenState.value = true }) { Text("+ Post") }
        }
    }
}
