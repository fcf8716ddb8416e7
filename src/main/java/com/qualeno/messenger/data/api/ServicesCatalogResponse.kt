/*
 * Catalog response with services and featured taxonomy lists, each empty when absent.
 */
package com.qualeno.messenger.data.api

data class ServicesCatalogResponse(
    val services: List<ServiceTaxonomyDto> = emptyList(),
    val featured: List<ServiceTaxonomyDto> = emptyList(),
)
