/*
 * Home response bundling three taxonomy lists with optional flags, counts and text; lists default
 * to empty and every other field to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesHomeResponse(
    val supers: List<ServiceTaxonomyDto> = emptyList(),
    val categories: List<ServiceTaxonomyDto> = emptyList(),
    val featured: List<ServiceTaxonomyDto> = emptyList(),
    @SerializedName("supers_truncated") val supersTruncated: Boolean? = null,
    @SerializedName("supers_total") val supersTotal: Int? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    val empty: Boolean? = null,
    val message: String? = null,
)
