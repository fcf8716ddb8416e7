package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ServiceTaxonomyDto

/**
 * Grid content for the sub-category level: one icon tile per child, keyed by slug.
 */
internal class SubCategoryGridItems(
    private val subChildren: MutableState<List<ServiceTaxonomyDto>>,
    private val onSubCategoryClick: (ServiceTaxonomyDto) -> Unit
) : (LazyGridScope) -> Unit {

    override fun invoke(scope: LazyGridScope) {
        // Lazy grid keys must be unique, so a child without a slug is keyed by its position. Reading
        // the state here recomposes the grid whenever the list is replaced.
        scope.itemsIndexed(subChildren.value, key = { index, it -> it.slug ?: index }) { _, svc ->
            ServiceIconTile(svc, onClick = { onSubCategoryClick(svc) })
        }
    }
}
