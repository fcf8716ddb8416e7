/*
 * Adapts an item-based span rule to the index-based form by looking up each index in items.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.qualeno.messenger.data.api.ServiceTaxonomyDto

/**
 * An index outside items throws IndexOutOfBoundsException.
 */
private fun FeaturedItemSpan(
    span: (LazyGridItemSpanScope, ServiceTaxonomyDto) -> GridItemSpan,
    items: List<ServiceTaxonomyDto>
) =
    { scope: LazyGridItemSpanScope, index: Int ->
        span(
            scope,
            items[index]
        )
    }
