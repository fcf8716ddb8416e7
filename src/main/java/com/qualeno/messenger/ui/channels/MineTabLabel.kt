/*
 * Shows the Mine tab title with the current number of channels in the mine list.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ChannelDto

@Composable
internal fun MineTabLabel(mine: MutableState<List<ChannelDto>>) {
    // The size is read from state, so the count stays current.
    Text("Mine (${mine.value.size})")
}
