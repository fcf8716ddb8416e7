package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Geo: города и районы. */
data class GeoAreaDto(
    val id: Long? = null,
    val city: String? = null,
    val name: String? = null,
    @SerializedName("country_code")
    val countryCode: String? = null,
    val town: String? = null,
    @SerializedName("sub_town")
    val subTown: String? = null,
    val area: String? = null,
    val label: String? = null,
)
