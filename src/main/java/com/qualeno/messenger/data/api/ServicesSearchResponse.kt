/*
 * Gson model of a search reply: categories and results both use ServiceTaxonomyDto, beside nearby
 * venues, an empty flag and hint text.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesSearchResponse(
    val categories: List<ServiceTaxonomyDto> = emptyList(),
    val venues: List<ServiceNearbyVenueDto> = emptyList(),
    val results: List<ServiceTaxonomyDto> = emptyList(),
    val empty: Boolean? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    val message: String? = null
)
