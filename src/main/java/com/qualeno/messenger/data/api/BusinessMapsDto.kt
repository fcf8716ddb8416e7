/*
 * Carries a map location decoded from JSON, with Gson mapping the snake_case keys embed_url and
 * has_pin onto camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BusinessMapsDto(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val label: String? = null,
    val url: String? = null,
    @SerializedName("embed_url") val embedUrl: String? = null,
    val honesty: String? = null,
    @SerializedName("has_pin") val hasPin: Boolean? = null,
)
