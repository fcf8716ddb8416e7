/*
 * Response holding category and super taxonomy entries, both empty by default.
 */
package com.qualeno.messenger.data.api

data class ServicesTaxonomyResponse(
    val categories: List<ServiceTaxonomyDto> = emptyList(),
    val supers: List<ServiceTaxonomyDto> = emptyList(),
)
