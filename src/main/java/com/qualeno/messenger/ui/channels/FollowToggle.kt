/*
 * Makes one follow or unfollow call for a channel and updates the screen state from the result.
 * The current channel state picks the direction. On success, the returned channel replaces it, a
 * reload is started and a flash text is set; a failure becomes the error message. The busy flag is
 * cleared at the end on both paths.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelPostDto

import kotlinx.coroutines.CoroutineScope

/** Follow/Unfollow the channel, then reload it and clear the busy flag. */
suspend fun toggleFollow(
    channel: MutableState<ChannelDto?>,
    coroutineScope: CoroutineScope,
    loading: MutableState<Boolean>,
    repository: ChannelRepository,
    channelUuid: String,
    error: MutableState<String?>,
    posts: MutableState<List<ChannelPostDto>>,
    adminFlash: MutableState<String?>,
    followBusy: MutableState<Boolean>,
) {
    runCatching {
        // A null channel or a null isFollowing counts as not following, so in that case follow is
        // called.
        if (channelOf(channel)?.isFollowing == true) repository.unfollow(channelUuid) else repository.follow(channelUuid)
    }.onSuccess { dto ->
        setChannel(
            channel,
            dto,
        )
        reloadChannel(
            coroutineScope,
            channel,
            loading,
            repository,
            channelUuid,
            error,
            posts,
        )
        // Follow-toggle feedback as a flash.
        setAdminFlash(
            adminFlash,
            if (dto?.isFollowing == true) {
                "Following"
            } else {
                "Unfollowed"
            },
        )
    }.onFailure { setError(error, ApiError.message(it)) }
    // This is reached after a success or a caught failure, because runCatching holds the
    // exception, which lets the next tap through.
    setFollowBusy(followBusy, false)
}

private fun channelOf(channel: MutableState<ChannelDto?>): ChannelDto? = channel.value
private fun setChannel(channel: MutableState<ChannelDto?>, value: ChannelDto?) { channel.value = value }
private fun setAdminFlash(adminFlash: MutableState<String?>, value: String?) { adminFlash.value = value }
private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
private fun setFollowBusy(followBusy: MutableState<Boolean>, value: Boolean) { followBusy.value = value }
