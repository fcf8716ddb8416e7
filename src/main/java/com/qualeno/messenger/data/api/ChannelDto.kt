/*
 * Describes a channel as exchanged with the server in JSON through Gson. Kotlin properties stay
 * camelCase, and each SerializedName annotation binds one to its snake_case JSON key; uuid, name
 * and description need no annotation because their keys already match.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * value null and callers must handle null everywhere; mutedUntil and the mode, privacy and honesty
 * fields stay raw strings and are not parsed.
 */
data class ChannelDto(
    val uuid: String? = null,
    val name: String? = null,
    val description: String? = null,

    @SerializedName("is_verified")
    val isVerified: Boolean? = null,

    @SerializedName("followers_count")
    val followersCount: Int? = null,

    @SerializedName("posts_count")
    val postsCount: Int? = null,

    @SerializedName("is_muted")
    val isMuted: Boolean? = null,

    @SerializedName("is_following")
    val isFollowing: Boolean? = null,

    @SerializedName("can_follow_from_discover")
    val canFollowFromDiscover: Boolean? = null,

    @SerializedName("owner_user_id")
    val ownerUserId: Long? = null,

    @SerializedName("avatar_url")
    val avatarUrl: String? = null,

    @SerializedName("is_owner")
    val isOwner: Boolean? = null,

    @SerializedName("is_moderator")
    val isModerator: Boolean? = null,

    @SerializedName("follow_mode")
    val followMode: String? = null,

    @SerializedName("followers_privacy")
    val followersPrivacy: String? = null,

    @SerializedName("invite_enabled")
    val inviteEnabled: Boolean? = null,

    @SerializedName("follow_privacy_honesty")
    val followPrivacyHonesty: String? = null,

    @SerializedName("can_view_subscribers")
    val canViewSubscribers: Boolean? = null,

    @SerializedName("is_pinned")
    val isPinned: Boolean? = null,

    @SerializedName("moderators_count")
    val moderatorsCount: Int? = null,

    @SerializedName("muted_until")
    val mutedUntil: String? = null,
)
