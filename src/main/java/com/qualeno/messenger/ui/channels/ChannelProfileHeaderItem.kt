/*
 * Builds the channel profile's header row. It reads the current channel and follow-busy values for
 * display, hands every state holder to followClicked through a follow action remembered once, and
 * wires the compose button to set the compose flag. followClicked receives the same holders that
 * the empty-posts and updates rows read.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ChannelProfileHeaderItem(
    channelState: MutableState<ChannelDto?>,
    followBusyState: MutableState<Boolean>,
    scope: CoroutineScope,
    channels: ChannelRepository,
    channelUuid: String,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    postsState: MutableState<List<ChannelPostDto>>,
    adminFlashState: MutableState<String?>,
    composeOpenState: MutableState<Boolean>,
) {
    // Values are read here so the header recomposes when the channel or busy state changes, while
    // the callbacks hold the state objects themselves.
    ChannelProfileHeader(
        channel = channelState.value,
        followBusy = followBusyState.value,
        onFollow =
            rememberChannelFollowAction(
                scope = scope,
                followBusy = followBusyState,
                channels = channels,
                channelUuid = channelUuid,
                loading = loadingState,
                error = errorState,
                posts = postsState,
                channelState = channelState,
                adminFlash = adminFlashState,
            ),
        onCompose = rememberChannelProfileOpenComposeAction(composeOpenState),
    )
}

/** The header's follow action (followClicked), created once for this item. */
@Composable
private fun rememberChannelFollowAction(
    scope: CoroutineScope,
    followBusy: MutableState<Boolean>,
    channels: ChannelRepository,
    channelUuid: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    posts: MutableState<List<ChannelPostDto>>,
    channelState: MutableState<ChannelDto?>,
    adminFlash: MutableState<String?>,
): () -> Unit = remember {
    // Because remember has no keys, arguments from later recompositions are ignored. A new scope,
    // repository, uuid or state object leaves the lambda using the first ones. channelState is
    // passed before loading here, unlike this function's parameter order.
    followClicked(scope, followBusy, channels, channelUuid, channelState, loading, error, posts, adminFlash)
}
