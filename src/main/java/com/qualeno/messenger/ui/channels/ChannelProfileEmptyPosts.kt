/*
 * Renders the channel profile's empty-posts message as a lazy-list row, worded differently for the
 * owner and for visitors, and gives owners a button that opens the composer by setting the shared
 * compose flag.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelDto

@Composable
internal fun LazyItemScope.ChannelProfileEmptyPosts(
    channelState: MutableState<ChannelDto?>,
    composeOpenState: MutableState<Boolean>,
) {
    Column {
        Text(
            text =
                if (channelState.value?.isOwner == true) {
                    "No posts yet. Share an update — your ${channelState.value?.followersCount ?: 0} follower${
                        if ((channelState.value?.followersCount ?: 0) == 1) "" else "s"
                    } will see it in Updates."
                } else {
                    "No posts yet from this channel."
                },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The button only sets the flag to true and never sets it back to false.
        if (channelState.value?.isOwner == true) {
            TextButton(onClick = { composeOpenState.value = true }) { Text("Post an update") }
        }
    }
}
