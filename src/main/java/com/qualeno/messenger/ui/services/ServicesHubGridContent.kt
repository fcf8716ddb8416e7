/*
 * Adds one lazy-grid item per entry in the main-children list, rendering each as a
 * ServiceIconTile. Each tile's click handler is a ServicesHubMainClick built from that child plus
 * the screen's token store, selection states, job holders, scope, taxonomy snapshot, repository
 * and message states, so every tile acts on the same shared state. The list is read once when this
 * grid content is built, and keys come from ServicesHubGridKey.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * An extension on LazyGridScope, so it is called from inside a lazy grid's content block and
 * registers items rather than drawing directly.
 */
internal fun LazyGridScope.ServicesHubGridContent(
    mainChildrenState: MutableState<List<ServiceTaxonomyDto>>,
    tokenStore: TokenStore,
    loadStaffState: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    selectedMainState: MutableState<ServiceTaxonomyDto?>,
    selectedServiceState: MutableState<ServiceTaxonomyDto?>,
    audienceTabState: MutableState<String>,
    selectedSuperState: MutableState<ServiceTaxonomyDto?>,
    scope: CoroutineScope,
    childrenJobState: MutableState<Job?>,
    browseModeState: MutableState<BrowseMode>,
    infoState: MutableState<String?>,
    subChildrenState: MutableState<List<ServiceTaxonomyDto>>,
    loadingState: MutableState<Boolean>,
    taxonomySnapshotState: MutableState<ServicesTaxonomyResponse?>,
    commerce: CommerceRepository,
    prefetchJobState: MutableState<Job?>,
    errorState: MutableState<String?>
) {
    // Read once per run of the grid content; an empty list adds no items, and a later assignment
    // to the state shows only when this content block runs again.
    val mainChildren = servicesHubMainChildren(mainChildrenState)
    // Lazy grids reject duplicate keys, so whatever ServicesHubGridKey returns must differ between
    // children in this list.
    items(
        items = mainChildren,
        key = ServicesHubGridKey
    ) { child ->
        ServiceIconTile(
            node = child,
            onClick = ServicesHubMainClick(
                child,
                tokenStore,
                loadStaffState,
                selectedMainState,
                selectedServiceState,
                audienceTabState,
                selectedSuperState,
                scope,
                childrenJobState,
                mainChildrenState,
                browseModeState,
                infoState,
                subChildrenState,
                loadingState,
                taxonomySnapshotState,
                commerce,
                prefetchJobState,
                errorState
            )
        )
    }
}

/**
 * Returns the state's current value without copying it.
 */
private fun servicesHubMainChildren(s: MutableState<List<ServiceTaxonomyDto>>): List<ServiceTaxonomyDto> = s.value
