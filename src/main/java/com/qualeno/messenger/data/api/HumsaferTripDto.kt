/*
 * Trip record read from JSON, with snake_case keys mapped to camelCase properties through
 * SerializedName annotations.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so a partial trip object still builds, and dates
 * stay as raw strings.
 */
data class HumsaferTripDto(
    val uuid: String? = null,
    val title: String? = null,
    @SerializedName("from_city") val fromCity: String? = null,
    @SerializedName("to_city") val toCity: String? = null,
    @SerializedName("travel_date") val travelDate: String? = null,
    val seats: Int? = null,
    val notes: String? = null,
    val status: String? = null,
    @SerializedName("author_name") val authorName: String? = null,
    @SerializedName("author_uuid") val authorUuid: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
