/*
 * Adds a single text button to a row, such as a top bar's actions, that starts a channel refresh.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto

import kotlinx.coroutines.CoroutineScope

/**
 * The RowScope receiver means this can only be called inside a Row's content.
 */
@Composable
internal fun RowScope.ChannelsTopBarActions(
    scope: CoroutineScope,
    query: MutableState<String>,
    loading: MutableState<Boolean>,
    channels: ChannelRepository,
    discover: MutableState<List<ChannelDto>>,
    following: MutableState<List<ChannelDto>>,
    mine: MutableState<List<ChannelDto>>,
    error: MutableState<String?>,
    feed: MutableState<List<ChannelPostDto>>,
) {
    // The click passes every shared state to refreshChannels unchanged, in parameter order; this
    // composable keeps no state of its own.
    TextButton(
        onClick = { refreshChannels(scope, query, loading, channels, discover, following, mine, error, feed) },
        content = { Text("Обновить") },
    )
}
