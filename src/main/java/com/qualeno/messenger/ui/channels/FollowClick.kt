/*
 * Builds the tap callback for following or unfollowing a channel, guarded by a shared busy flag.
 * On a tap, the callback checks the flag, sets it, and launches toggleFollow in the given scope.
 * toggleFollow clears the flag when it finishes, so taps made while it is set do nothing.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Follow/Unfollow tap: ignore re-taps while a toggle is in flight, then run [toggleFollow]. */
fun followClicked(
    coroutineScope: CoroutineScope,
    followBusy: MutableState<Boolean>,
    repository: ChannelRepository,
    channelUuid: String,
    channel: MutableState<ChannelDto?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    posts: MutableState<List<ChannelPostDto>>,
    adminFlash: MutableState<String?>,
): () -> Unit = {
    if (!isFollowBusy(followBusy)) {
        // The flag is set before launching, so a second tap that arrives before the coroutine
        // starts is already ignored.
        setFollowBusy(
            followBusy,
            true,
        )
        coroutineScope.launch {
            toggleFollow(
                channel,
                coroutineScope,
                loading,
                repository,
                channelUuid,
                error,
                posts,
                adminFlash,
                followBusy,
            )
        }
    }
}

private fun isFollowBusy(followBusy: MutableState<Boolean>): Boolean = followBusy.value
private fun setFollowBusy(followBusy: MutableState<Boolean>, value: Boolean) { followBusy.value = value }
