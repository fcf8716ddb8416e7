/*
 * Wraps the channel calls of MessengerApi as suspend functions. Before sending, it trims
 * user-typed text and turns blank optional text into null. Most methods make a single api call:
 * muteAlways goes through mute, and unmute calls the mute endpoint directly. Lookups return the
 * list or channel unwrapped from the response envelope, while invite, privacy and moderation calls
 * return the whole response. The class keeps no state besides the api reference, so calls need no
 * particular order.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelFollowPrivacyBody
import com.qualeno.messenger.data.api.ChannelFollowPrivacyResponse
import com.qualeno.messenger.data.api.ChannelFollowersResponse
import com.qualeno.messenger.data.api.ChannelInviteEnabledBody
import com.qualeno.messenger.data.api.ChannelInviteLinkBody
import com.qualeno.messenger.data.api.ChannelInviteLinkResponse
import com.qualeno.messenger.data.api.ChannelJoinInviteBody
import com.qualeno.messenger.data.api.ChannelJoinInviteResponse
import com.qualeno.messenger.data.api.ChannelMemberDto
import com.qualeno.messenger.data.api.ChannelMemberWrap
import com.qualeno.messenger.data.api.ChannelModeratorsResponse
import com.qualeno.messenger.data.api.ChannelPostDto
import com.qualeno.messenger.data.api.ChannelPostWrap
import com.qualeno.messenger.data.api.ChannelRemoveFollowerResponse
import com.qualeno.messenger.data.api.ChannelWrap
import com.qualeno.messenger.data.api.ChannelsFeedResponse
import com.qualeno.messenger.data.api.ChannelsIndexResponse
import com.qualeno.messenger.data.api.ChannelsListResponse
import com.qualeno.messenger.data.api.CreateChannelBody
import com.qualeno.messenger.data.api.CreateChannelPostBody
import com.qualeno.messenger.data.api.MessageResponse
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.MuteChannelBody
import com.qualeno.messenger.data.api.ReactChannelPostBody
import com.qualeno.messenger.data.api.SetChannelModeratorBody

/** Channels. */
class ChannelRepository(private val api: MessengerApi) {

    /**
     * A blank or whitespace-only query becomes null, so "  " searches the same as no query at all,
     * and " news " is sent as "news".
     */
    suspend fun index(q: String? = null): ChannelsIndexResponse =
        api.channels(q?.trim()?.takeIf { it.isNotEmpty() })

    suspend fun feed(): List<ChannelPostDto> = api.channelsFeed().posts

    suspend fun following(): List<ChannelDto> = api.channelsFollowing().channels

    suspend fun mine(): List<ChannelDto> = api.channelsMine().channels

    /**
     * The name is trimmed but sent even if that leaves it empty. A blank description becomes null.
     * The result is the envelope's channel, which may be null.
     */
    suspend fun create(name: String, description: String? = null): ChannelDto? =
        api.createChannel(CreateChannelBody(name.trim(), description?.trim()?.takeIf { it.isNotEmpty() }))
            .channel

    suspend fun show(uuid: String): ChannelDto? = api.channel(uuid).channel

    suspend fun follow(uuid: String): ChannelDto? = api.followChannel(uuid).channel

    suspend fun unfollow(uuid: String): ChannelDto? = api.unfollowChannel(uuid).channel

    /**
     * Hours goes into the body unchanged, null included. muteAlways sends null and unmute sends 0,
     * so these three calls differ only in this value.
     */
    suspend fun mute(uuid: String, hours: Int? = null): ChannelDto? =
        api.muteChannel(uuid, MuteChannelBody(hours)).channel

    suspend fun muteAlways(uuid: String): ChannelDto? = mute(uuid, null)

    suspend fun unmute(uuid: String): ChannelDto? =
        // Zero hours lifts the mute.
        api.muteChannel(uuid, MuteChannelBody(hours = 0)).channel

    suspend fun posts(uuid: String): List<ChannelPostDto> = api.channelPosts(uuid).posts

    /**
     * Only the body is trimmed. The type is passed as given and defaults to "text".
     */
    suspend fun createPost(uuid: String, body: String, type: String = "text"): ChannelPostDto? =
        api.createChannelPost(uuid, CreateChannelPostBody(body.trim(), type)).post

    suspend fun viewPost(postUuid: String): ChannelPostDto? = api.viewChannelPost(postUuid).post

    /**
     * A null emoji is sent as-is in the request body rather than being skipped.
     */
    suspend fun react(postUuid: String, emoji: String?): ChannelPostDto? =
        api.reactChannelPost(postUuid, ReactChannelPostBody(emoji)).post

    suspend fun delete(uuid: String): MessageResponse = api.deleteChannel(uuid)

    /**
     * rotate.takeIf { it } sends true when rotation is requested and null otherwise, never false.
     * So inviteLink(uuid) builds a body whose rotate is null.
     */
    suspend fun inviteLink(uuid: String, rotate: Boolean = false): ChannelInviteLinkResponse =
        api.channelInviteLink(uuid, ChannelInviteLinkBody(rotate.takeIf { it }))

    suspend fun setInviteEnabled(uuid: String, enabled: Boolean): ChannelInviteLinkResponse =
        api.setChannelInviteEnabled(uuid, ChannelInviteEnabledBody(enabled))

    /**
     * The token is trimmed, so whitespace around a pasted token is dropped before joining.
     */
    suspend fun joinInvite(token: String): ChannelJoinInviteResponse =
        api.joinChannelInvite(ChannelJoinInviteBody(token.trim()))

    /**
     * followMode and followersPrivacy are passed through unchanged, with no checking or trimming
     * here.
     */
    suspend fun setFollowPrivacy(
        uuid: String,
        followMode: String,
        followersPrivacy: String,
    ): ChannelFollowPrivacyResponse =
        api.setChannelFollowPrivacy(uuid, ChannelFollowPrivacyBody(followMode, followersPrivacy))

    suspend fun moderators(uuid: String): ChannelModeratorsResponse =
        api.channelModerators(uuid)

    suspend fun followers(uuid: String): List<ChannelMemberDto> =
        api.channelFollowers(uuid).followers

    /**
     * userId goes to the api as its own argument, whereas setModerator puts it in the request body
     * together with the moderator flag.
     */
    suspend fun removeFollower(uuid: String, userId: Long): ChannelRemoveFollowerResponse =
        api.removeChannelFollower(uuid, userId)

    suspend fun setModerator(uuid: String, userId: Long, moderator: Boolean): ChannelMemberWrap =
        api.setChannelModerator(uuid, SetChannelModeratorBody(userId, moderator))
}
