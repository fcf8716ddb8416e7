/*
 * Builds a channel profile's scrolling body as lazy-list items in a fixed order: an optional admin
 * flash, the header, an optional error, the actions row, an empty-state row when there are no
 * posts, then one card per post. All screen state lives in caller-owned MutableState holders.
 * Items read them during composition, and the reaction handler writes back to them from coroutines
 * on the given scope. Only one reaction request runs at a time, gated by reactBusyUuid.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lazy column body: flash row, header, error, empty state, posts. */
internal fun LazyListScope.channelProfileLazyContent(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    channel: MutableState<ChannelDto?>,
    posts: MutableState<List<ChannelPostDto>>,
    followBusy: MutableState<Boolean>,
    reactBusyUuid: MutableState<String?>,
    reactErrorUuid: MutableState<String?>,
    reactError: MutableState<String?>,
    adminFlash: MutableState<String?>,
    composeOpen: MutableState<Boolean>,
    scope: CoroutineScope,
    channels: ChannelRepository,
    channelUuid: String,
) {
    // The flash row is emitted only while a flash message is set.
    adminFlash.value?.let { flash ->
        item { AdminFlashItem(flash) }
    }

    item {
        ChannelHeaderItem(
            channel, followBusy, scope, channels, channelUuid,
            loading, error, posts, adminFlash, composeOpen,
        )
    }

    // The error row is added only when a message exists, so a null error takes no space in the
    // list.
    error.value?.let { msg ->
        item {
            ErrorItem(msg)
        }
    }

    item {
        ChannelActionsItem(channel, composeOpen)
    }

    // The empty-state row and the post cards are mutually exclusive, because items over an empty
    // list emits nothing.
    if (posts.value.isEmpty()) {
        item {
            EmptyPostsItem(channel, composeOpen)
        }
    }

    // Posts without a uuid fall back to their hashCode string as the key.
    items(
        posts.value,
        key = { post -> post.uuid ?: post.hashCode().toString() },
    ) { post ->
        val reacting = post.uuid != null && reactBusyUuid.value == post.uuid
        // A post shows reactError while its request is in flight or if it was the last post to
        // fail. Starting any new reaction clears both fields, so an old error disappears.
        val reactionError = if (post.uuid != null && (reactBusyUuid.value == post.uuid || reactErrorUuid.value == post.uuid)) {
            reactError.value
        } else null
        ChannelPostCard(
            post = post,
            onReact = { emojiCode ->
                val postUuid = post.uuid ?: return@ChannelPostCard
                if (reactBusyUuid.value != null) return@ChannelPostCard
                reactBusyUuid.value = postUuid
                reactError.value = null
                reactErrorUuid.value = null
                scope.launch {
                    // A blank emoji code such as "" is passed as null. A successful result
                    // replaces the matching post, but a null result leaves the list unchanged.
                    runCatching { channels.react(postUuid, emojiCode.takeIf { it.isNotBlank() }) }
                        .onSuccess { updated ->
                            posts.value = posts.value.map { existing ->
                                if (existing.uuid == postUuid && updated != null) updated else existing
                            }
                        }
                        .onFailure { e ->
                            reactError.value = e.message ?: "Couldn't react"
                            // This records which post failed, so the error stays attached to it
                            // after the busy marker is cleared below.
                            reactErrorUuid.value = postUuid
                        }
                    // runCatching lets this reset run after both success and failure, which
                    // unlocks further reactions.
                    reactBusyUuid.value = null
                }
            },
            isReacting = reacting,
            reactionError = reactionError,
        )
    }
}

@Composable
private fun AdminFlashItem(flash: String) {
    // The spacer sits above the banner, separating it from content above.
    Spacer(Modifier.height(10.dp))
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black.copy(alpha = 0.04f))
            .border(0.5.dp, Color.Black.copy(alpha = 0.1f), RoundedCornerShape(10.dp))
            .clickable(onClick = { }),
    ) {
        Text(
            flash,
            style = MaterialTheme.typography.bodySmall,
            color = Color.Black.copy(alpha = 0.78f),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        )
    }
}
