/*
 * Gson-serialized request body naming an industry, country and city, with optional finer location
 * levels.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class JoinRoomPathBody(
    @SerializedName("industry_slug") val industrySlug: String,
    @SerializedName("country_code") val countryCode: String,
    val city: String,
    val town: String? = null,
    @SerializedName("sub_town") val subTown: String? = null,
    val area: String? = null,
    @SerializedName("save_default") val saveDefault: Boolean? = null,
)
