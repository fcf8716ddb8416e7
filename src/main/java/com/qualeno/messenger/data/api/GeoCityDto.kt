/*
 * Carries one city from geo JSON, with snake_case keys mapped through SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle absent values.
 */
data class GeoCityDto(
    val id: Long? = null,
    val name: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val population: Int? = null,
    @SerializedName("is_capital") val isCapital: Boolean? = null,
)
