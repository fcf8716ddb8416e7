/*
 * Carries a room member's public profile read from JSON, with @SerializedName mapping snake_case
 * keys onto camelCase properties; every property is nullable, so callers must handle absent
 * values.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * With id, uuid and name lacking defaults there is no no-argument constructor, so Gson skips the
 * constructor and a missing accepts_friend_requests key yields null, not true.
 */
data class RoomUserProfileDto(
    val id: Long?,
    val uuid: String?,
    val name: String?,
    val nickname: String? = null,
    val about: String? = null,
    val role: String? = null,
    val city: String? = null,
    val area: String? = null,
    val gender: String? = null,
    @SerializedName("looking_for") val lookingFor: String? = null,
    @SerializedName("social_purpose") val socialPurpose: String? = null,
    @SerializedName("profile_link") val profileLink: String? = null,
    @SerializedName("business_uuid") val businessUuid: String? = null,
    @SerializedName("joined_at") val joinedAt: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("accepts_friend_requests") val acceptsFriendRequests: Boolean? = true,
    @SerializedName("is_seller") val isSeller: Boolean? = null,
    @SerializedName("business_name") val businessName: String? = null,
    @SerializedName("active_catalogs_count") val activeCatalogsCount: Int? = null,
)
