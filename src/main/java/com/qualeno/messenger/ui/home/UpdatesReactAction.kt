/*
 * Re-sends the last recorded reaction attempt for a post through the repository in a coroutine,
 * marking the post busy while the request runs. A confirmed result replaces that post in the feed
 * and clears all reaction state. An unconfirmed or failed result sets a soft warning if the post
 * is still in the feed, or a hard error otherwise, and tags either with the post uuid. The busy
 * uuid is released after every outcome.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.ui.channels.channelReactBusyKind
import com.qualeno.messenger.ui.channels.channelReactConfirmFailMessage
import com.qualeno.messenger.ui.channels.channelReactConfirmed
import com.qualeno.messenger.ui.channels.channelReactSoftFailMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class UpdatesReactAction(
    private val post: ChannelPostDto,
    private val scope: CoroutineScope,
    private val channelLastReactAttemptState: MutableState<Pair<String, String>?>,
    private val channelReactBusyUuidState: MutableState<String?>,
    private val channelReactBusyKindState: MutableState<String?>,
    private val channelReactErrorState: MutableState<String?>,
    private val channelReactErrorUuidState: MutableState<String?>,
    private val channelReactSoftWarnState: MutableState<String?>,
    private val channels: ChannelRepository,
    private val channelFeedState: MutableState<List<ChannelPostDto>>,
) : Function0<Unit> {
    override fun invoke() {
        // Nothing happens without a recorded attempt, and a post without a uuid cannot be matched
        // to one.
        val pair = channelLastReactAttemptState.value ?: return
        val uuid = post.uuid ?: return
        // Runs only when the recorded attempt is for this post and no reaction is in flight for
        // any post, because the busy uuid is a single slot shared by the whole feed.
        if (pair.first == uuid && channelReactBusyUuidState.value == null) {
            val emoji = pair.second
            val kind = channelReactBusyKind(emoji, post.myReaction)
            // Busy state is set before launching, so a second tap fails the check above until the
            // coroutine finishes.
            channelReactBusyUuidState.value = uuid
            channelReactBusyKindState.value = kind
            channelReactErrorState.value = null
            channelReactErrorUuidState.value = null
            channelReactSoftWarnState.value = null
            scope.launch {
                delay(80)
                val react = runCatching {
                    // A blank emoji is sent as null.
                    channels.react(uuid, emoji.ifBlank { null })
                }
                react.onSuccess { updated ->
                    if (channelReactConfirmed(updated, uuid, emoji)) {
                        // The non-null assertion relies on the confirmation check having accepted
                        // updated. Only the post with the matching uuid is replaced.
                        channelFeedState.value = channelFeedState.value.map { if (it.uuid == uuid) updated!! else it }
                        channelLastReactAttemptState.value = null
                        channelReactBusyKindState.value = null
                        channelReactSoftWarnState.value = null
                        channelReactErrorState.value = null
                        channelReactErrorUuidState.value = null
                    } else if (channelFeedState.value.any { it.uuid == uuid }) {
                        channelReactSoftWarnState.value = channelReactConfirmFailMessage(kind)
                        channelReactErrorState.value = null
                        channelReactErrorUuidState.value = uuid
                    } else {
                        channelReactErrorState.value = "Couldn't apply reaction."
                        channelReactSoftWarnState.value = null
                        channelReactErrorUuidState.value = uuid
                    }
                }
                react.onFailure { e ->
                    if (channelFeedState.value.any { it.uuid == uuid }) {
                        channelReactSoftWarnState.value = channelReactSoftFailMessage(kind)
                        channelReactErrorState.value = null
                        channelReactErrorUuidState.value = uuid
                    } else {
                        // A blank error text falls back to the fixed message.
                        channelReactErrorState.value = ApiError.message(e).ifBlank { "Couldn't apply reaction." }
                        channelReactSoftWarnState.value = null
                        channelReactErrorUuidState.value = uuid
                    }
                }
                // This is reached after both branches, because runCatching captured any exception
                // thrown by the request.
                channelReactBusyUuidState.value = null
            }
        }
    }
}
