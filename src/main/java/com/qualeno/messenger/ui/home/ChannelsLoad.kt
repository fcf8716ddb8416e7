/*
 * Fetches channel posts, turning exceptions from feed() into a failed Result.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelPostDto

internal suspend fun loadChannels(channels: ChannelRepository?): Result<List<ChannelPostDto>> =
    when (channels) {
        // Null repository gives empty success.
        null -> Result.success(emptyList())
        else -> runCatching { channels.feed() }
    }
