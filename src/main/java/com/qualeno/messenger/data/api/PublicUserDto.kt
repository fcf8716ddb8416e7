/*
 * Describes one user record parsed from JSON with Gson, where @SerializedName maps snake_case keys
 * such as avatar_url and friendship_status onto the camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the payload leaves that
 * property null; code reading this class has to handle null for every field, even id and uuid.
 */
data class PublicUserDto(
    val id: Long? = null,
    val uuid: String? = null,
    val name: String? = null,
    val nickname: String? = null,
    val username: String? = null,
    @SerializedName("username_display") val usernameDisplay: String? = null,
    val visibility: String? = null,
    val bio: String? = null,
    val city: String? = null,
    val area: String? = null,
    val reason: String? = null,
    @SerializedName("similarity_score") val similarityScore: Int? = null,
    @SerializedName("share_text") val shareText: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("industry_slug") val industrySlug: String? = null,
    @SerializedName("friendship_status") val friendshipStatus: String? = null,
    @SerializedName("friendship_id") val friendshipId: Long? = null,
    @SerializedName("friendship_direction") val friendshipDirection: String? = null,
    val gender: String? = null,
    @SerializedName("looking_for") val lookingFor: String? = null,
    @SerializedName("social_purpose") val socialPurpose: String? = null,
    val status: String? = null
)
