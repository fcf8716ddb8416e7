/*
 * Sends one emoji reaction for a post inside a coroutine, then calls refreshChannels only after
 * the repository call returns without throwing. The query, loading, list, error and feed states
 * are not read here; they are only passed on to refreshChannels.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReactToPost(
    private val post: ChannelPostDto,
    private val scope: CoroutineScope,
    private val channels: ChannelRepository,
    private val query: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val discover: MutableState<List<ChannelDto>>,
    private val following: MutableState<List<ChannelDto>>,
    private val mine: MutableState<List<ChannelDto>>,
    private val error: MutableState<String?>,
    private val feed: MutableState<List<ChannelPostDto>>,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        // A post with no uuid starts no coroutine.
        val uuid = post.uuid ?: return
        scope.launch {
            val result = runCatching { channels.react(uuid, emoji) }
            // On a thrown failure the coroutine ends quietly: error is not set and refreshChannels
            // is not called.
            if (result.isFailure) return@launch
            result.getOrThrow()
            refreshChannels(scope, query, loading, channels, discover, following, mine, error, feed)
        }
    }
}
