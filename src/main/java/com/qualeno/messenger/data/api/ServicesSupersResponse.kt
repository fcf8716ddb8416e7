/*
 * Carries supers and categories taxonomy lists, each empty by default.
 */
package com.qualeno.messenger.data.api

data class ServicesSupersResponse(
    val supers: List<ServiceTaxonomyDto> = emptyList(),
    val categories: List<ServiceTaxonomyDto> = emptyList()
)
