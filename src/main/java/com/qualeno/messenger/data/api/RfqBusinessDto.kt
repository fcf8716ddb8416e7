/*
 * Holds a business record read from JSON, where Gson maps snake_case keys onto camelCase
 * properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a missing key leaves null.
 */
data class RfqBusinessDto(
    val uuid: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val slug: String? = null,
    val city: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    @SerializedName("profile_type") val profileType: String? = null,
    @SerializedName("owner_user_id") val ownerUserId: Long? = null,
)
