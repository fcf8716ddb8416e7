/*
 * Wraps a featured-service tap in a zero-argument lambda that passes the tapped node and all the
 * shared browse state to onFeaturedClick. The body is an expression lambda, so calling
 * FeaturedClickAction runs nothing by itself. onFeaturedClick runs each time the returned lambda
 * is invoked.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

/**
 * The MutableState holders and Ref are captured as references, so onFeaturedClick sees whatever
 * they hold when the lambda fires, not when it was built.
 */
internal fun FeaturedClickAction(
    svc: ServiceTaxonomyDto,
    selectedMain: MutableState<ServiceTaxonomyDto?>,
    selectedService: MutableState<ServiceTaxonomyDto?>,
    browseMode: MutableState<BrowseMode>,
    selectedSuper: MutableState<ServiceTaxonomyDto?>,
    mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    scope: CoroutineScope,
    childrenJob: MutableState<Job?>,
    loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    info: MutableState<String?>,
    subChildren: MutableState<List<ServiceTaxonomyDto>>,
    loading: MutableState<Boolean>,
    taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    commerce: CommerceRepository,
    prefetchJob: MutableState<Job?>,
    error: MutableState<String?>,
) = {
    onFeaturedClick(
        selectedMain = selectedMain,
        selectedService = selectedService,
        browseMode = browseMode,
        selectedSuper = selectedSuper,
        mainChildren = mainChildren,
        scope = scope,
        childrenJob = childrenJob,
        loadStaff = loadStaff,
        info = info,
        subChildren = subChildren,
        loading = loading,
        taxonomySnapshot = taxonomySnapshot,
        commerce = commerce,
        prefetchJob = prefetchJob,
        error = error,
        svc = svc,
    )
}
