/*
 * Describes optional business profile fields for a request body that Gson writes as JSON.
 * Properties annotated with @SerializedName go out under snake_case keys, while unannotated ones
 * such as city, website and latitude keep their property names.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a caller passes only the named arguments it
 * sets. With Gson's default settings, null properties are left out of the JSON entirely.
 */
data class UpdateBusinessBody(
    @SerializedName("display_name") val displayName: String? = null,
    val description: String? = null,
    @SerializedName("customer_instructions") val customerInstructions: String? = null,
    @SerializedName("category_id") val categoryId: Long? = null,
    val city: String? = null,
    val town: String? = null,
    @SerializedName("sub_town") val subTown: String? = null,
    val area: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    @SerializedName("address_line") val addressLine: String? = null,
    val website: String? = null,
    @SerializedName("business_hours") val businessHours: BusinessHoursDto? = null,
    @SerializedName("work_areas") val workAreas: List<WorkAreaDto>? = null,
    @SerializedName("service_radius_km") val serviceRadiusKm: Double? = null,
    @SerializedName("service_slugs") val serviceSlugs: List<String>? = null,
    @SerializedName("kyc_note") val kycNote: String? = null,
    @SerializedName("kyc_status") val kycStatus: String? = null,
    @SerializedName("submit_kyc") val submitKyc: Boolean? = null,
    @SerializedName("is_active") val isActive: Boolean? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerializedName("clear_map_pin") val clearMapPin: Boolean? = null,
)
