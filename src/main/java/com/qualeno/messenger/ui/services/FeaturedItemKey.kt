/*
 * Builds an index-to-key lambda by looking up items[index] and applying key.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceTaxonomyDto

internal fun FeaturedItemKey(
    key: (ServiceTaxonomyDto) -> String,
    items: List<ServiceTaxonomyDto>
) = { index: Int -> key(items[index]) }
