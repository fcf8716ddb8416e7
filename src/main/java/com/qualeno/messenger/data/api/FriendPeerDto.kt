/*
 * Describes another user as received in JSON; every field is nullable with a null default, so
 * absent keys stay null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps snake_case JSON keys such as avatar_url onto camelCase properties.
 */
data class FriendPeerDto(
    val id: Long? = null,
    val uuid: String? = null,
    val nickname: String? = null,
    val name: String? = null,
    val username: String? = null,
    @SerializedName("username_display") val usernameDisplay: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("last_seen_at") val lastSeenAt: String? = null,
    @SerializedName("is_online") val isOnline: Boolean? = null,
    val city: String? = null,
    val gender: String? = null,
    @SerializedName("social_purpose") val socialPurpose: String? = null,
)
