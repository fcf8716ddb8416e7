/*
 * Shows the Following tab title with the current number of channels in the following list.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ChannelDto

@Composable
internal fun FollowingTabLabel(following: MutableState<List<ChannelDto>>) {
    // The size is read from state, so the label follows list replacements.
    Text("Following (${following.value.size})")
}
