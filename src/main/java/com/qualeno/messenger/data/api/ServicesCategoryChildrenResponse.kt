/*
 * Category children response with two taxonomy lists and an optional snake_case empty_hint;
 * missing lists default to empty.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesCategoryChildrenResponse(
    val children: List<ServiceTaxonomyDto> = emptyList(),
    val categories: List<ServiceTaxonomyDto> = emptyList(),
    @SerializedName("empty_hint") val emptyHint: String? = null,
)
