/*
 * Nullable location levels of a work area, from city down to area, plus a country code.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps sub_town and country_code onto the camelCase fields.
 */
data class WorkAreaDto(
    val city: String? = null,
    val town: String? = null,
    @SerializedName("sub_town") val subTown: String? = null,
    val area: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
)
