/*
 * Normalizes API responses: null lists become empty, an empty primary list falls back to another
 * field, taxonomy lists are deduplicated, and labels are built from optional text.
 */
package com.qualeno.messenger.data.api

fun <T> bagList(list: List<T>?): List<T> = list ?: emptyList()

fun ServicesHomeResponse.resolvedSupers(): List<ServiceTaxonomyDto> =
    supers.ifEmpty { categories }

fun ServicesSupersResponse.resolvedSupers(): List<ServiceTaxonomyDto> =
    supers.ifEmpty { categories }

fun ServicesCategoryChildrenResponse.resolvedChildren(): List<ServiceTaxonomyDto> =
    children.ifEmpty { categories }

fun MarketplaceSellersResponse.resolvedSellers(): List<BusinessDto> =
    sellers.ifEmpty { data.orEmpty() }

fun GeoCountryDto.displayLabel(): String =
    name?.trim()?.takeIf { it.isNotEmpty() } ?: code.orEmpty()

fun ServiceTaxonomyDto.toDto(): ServiceTaxonomyDto = this

// Keeps the first item per slug, else uuid, else name, else id.
fun dedupeServiceTaxonomy(list: List<ServiceTaxonomyDto>): List<ServiceTaxonomyDto> {
    // A null key is tracked too, so only the first item lacking every key field survives; keys can
    // also match across different fields.
    val seen = HashSet<String?>()
    val out = mutableListOf<ServiceTaxonomyDto>()
    for (item in list) {
        val key = item.slug
            ?: item.uuid
            ?: item.name
            ?: item.id?.toString()
        if (seen.add(key)) out.add(item)
    }
    return out
}

/**
 * Gives trimmed, distinct cities in first-seen order, e.g. [" A","B","A"] gives "A, B"; with none,
 * the trimmed homeCity or null.
 */
fun List<WorkAreaDto>?.servesCitiesLabel(homeCity: String? = null): String? {
    val cities = this.orEmpty()
        .mapNotNull { it.city?.trim()?.takeIf { c -> c.isNotEmpty() } }
        .distinct()
    return when {
        cities.isEmpty() -> homeCity?.trim()?.takeIf { it.isNotEmpty() }
        else -> cities.joinToString(", ")
    }
}
