/*
 * Describes one country entry, mapping snake_case JSON keys such as sort_order through
 * SerializedName; every field may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep the null defaults below.
 */
data class GeoCountryDto(
    val code: String? = null,
    val name: String? = null,
    val label: String? = null,
    @SerializedName("sort_order") val sortOrder: Int? = null,
    @SerializedName("is_active_market") val isActiveMarket: Boolean? = null,
    @SerializedName("currency_code") val currencyCode: String? = null,
    @SerializedName("default_locale") val defaultLocale: String? = null,
    val rtl: Boolean? = null,
)
