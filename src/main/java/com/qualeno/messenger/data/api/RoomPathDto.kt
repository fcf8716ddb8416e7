/*
 * Holds a room's identity and its location breakdown; Gson's SerializedName maps the snake_case
 * JSON keys onto camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RoomPathDto(
    val uuid: String?,
    val title: String?,
    @SerializedName("industry_slug") val industrySlug: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    val city: String? = null,
    val town: String? = null,
    @SerializedName("sub_town") val subTown: String? = null,
    val area: String? = null,
)
