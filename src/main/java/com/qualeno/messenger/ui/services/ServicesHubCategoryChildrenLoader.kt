/*
 * Prefetches child categories for the first three main categories. It skips any category without a
 * slug, and any whose children the cached taxonomy snapshot already holds.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.ServicesTaxonomyStore
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse

internal suspend fun loadCategoryChildren(
    mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    commerce: CommerceRepository,
) {
    for (main in mainChildren.value.take(3)) {
        val slug = main.slug ?: continue
        if (ServicesTaxonomyStore.childrenFromTaxonomy(taxonomySnapshot.value, slug).isNotEmpty()) {
            continue
        }
        // A failure is caught here, so one bad slug does not stop the loop over the rest.
        runCatching { commerce.servicesCategoryChildren(slug) }
    }
}
