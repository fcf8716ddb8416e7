/*
 * Request payload for becoming a seller; Gson writes each property under its @SerializedName
 * snake_case key, or under the Kotlin name when no annotation is given.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only role and displayName are required. The other properties default to null, except
 * categoryIds, which defaults to an empty list so it is never null.
 */
data class BecomeSellerBody(
    val role: String,
    @SerializedName("profile_subtype")
    val profileSubtype: String? = null,
    @SerializedName("display_name")
    val displayName: String,
    val description: String? = null,
    @SerializedName("category_id")
    val categoryId: Long? = null,
    @SerializedName("category_ids")
    val categoryIds: List<Long> = emptyList(),
    val city: String? = null,
    val town: String? = null,
    @SerializedName("sub_town")
    val subTown: String? = null,
    val area: String? = null,
    @SerializedName("country_code")
    val countryCode: String? = null,
    @SerializedName("address_line")
    val addressLine: String? = null,
    @SerializedName("work_areas")
    val workAreas: List<WorkAreaDto>? = null,
    @SerializedName("service_slugs")
    val serviceSlugs: List<String>? = null,
    @SerializedName("kyc_note")
    val kycNote: String? = null,
)
