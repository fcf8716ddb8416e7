/*
 * Holds one team member's display data, rating and an optional message; snake_case JSON keys map
 * to these nullable, null-defaulted properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServiceTeamMemberDto(
    val uuid: String? = null,
    @SerializedName("display_name")
    val displayName: String? = null,
    @SerializedName("avatar_url")
    val avatarUrl: String? = null,
    @SerializedName("role_title")
    val roleTitle: String? = null,
    @SerializedName("rating_avg")
    val ratingAvg: Double? = null,
    val message: String? = null,
)
