/*
 * Featured-only response: a single taxonomy list that defaults to empty.
 */
package com.qualeno.messenger.data.api

data class ServicesFeaturedResponse(
    val featured: List<ServiceTaxonomyDto> = emptyList(),
)
