/*
 * Describes one contact-matched user through profile fields, friendship status, id and direction,
 * and whether a friend can be added.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a key missing from the JSON leaves its field
 * null, and SerializedName maps snake_case keys such as can_add_friend.
 */
data class MatchedContactDto(
    val id: Long? = null,
    val uuid: String? = null,
    val name: String? = null,
    val nickname: String? = null,
    val visibility: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("friendship_status") val friendshipStatus: String? = null,
    @SerializedName("friendship_id") val friendshipId: Long? = null,
    @SerializedName("friendship_direction") val friendshipDirection: String? = null,
    val username: String? = null,
    val discoverable: Boolean? = null,
    @SerializedName("can_add_friend") val canAddFriend: Boolean? = null,
)
