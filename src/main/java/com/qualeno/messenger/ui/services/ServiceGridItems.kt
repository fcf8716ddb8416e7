/*
 * Fills a lazy grid with one service tile per entry in browseAll. Each tile gets its own
 * FeaturedClickAction built from that node and the same shared browse, loading and job states. All
 * tiles therefore read and write one set of states.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ServiceGridItems(
    private val browseAll: List<ServiceTaxonomyDto>,
    private val selectedMain: MutableState<ServiceTaxonomyDto?>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
    private val browseMode: MutableState<BrowseMode>,
    private val selectedSuper: MutableState<ServiceTaxonomyDto?>,
    private val mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    private val scope: CoroutineScope,
    private val childrenJob: MutableState<Job?>,
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val info: MutableState<String?>,
    private val subChildren: MutableState<List<ServiceTaxonomyDto>>,
    private val loading: MutableState<Boolean>,
    private val taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    private val commerce: CommerceRepository,
    private val prefetchJob: MutableState<Job?>,
    private val error: MutableState<String?>,
) : Function1<LazyGridScope, Unit> {
    /**
     * Matches the shape of a LazyGridScope content lambda, so an instance can be passed where grid
     * content is expected.
     */
    override fun invoke(gridScope: LazyGridScope) {
        gridScope.items(
            count = browseAll.size,
            key = { index ->
                val node = browseAll[index]
                taxonomyKey(node)
            },
            contentType = { null },
            itemContent = { index ->
                val node = browseAll[index]
                ServiceIconTile(
                    node = node,
                    onClick = FeaturedClickAction(
                        node,
                        selectedMain,
                        selectedService,
                        browseMode,
                        selectedSuper,
                        mainChildren,
                        scope,
                        childrenJob,
                        loadStaff,
                        info,
                        subChildren,
                        loading,
                        taxonomySnapshot,
                        commerce,
                        prefetchJob,
                        error,
                    ),
                )
            },
        )
    }
}
