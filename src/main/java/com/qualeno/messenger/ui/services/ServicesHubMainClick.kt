/*
 * Builds the click handler for one main category entry, svc, in the services hub. Invoking it
 * hands svc, the token store, the repository, the coroutine scope and all browse-related states to
 * servicesHubScreenOnMainClick, which does the work. Because childrenJob and prefetchJob are
 * MutableState holders rather than plain Job values, the called function can read or replace the
 * jobs stored there, and those jobs are shared across clicks.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ServicesHubMainClick(private val svc: ServiceTaxonomyDto, private val tokenStore: TokenStore, private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>, private val selectedMain: MutableState<ServiceTaxonomyDto?>, private val selectedService: MutableState<ServiceTaxonomyDto?>, private val audienceTab: MutableState<String>, private val selectedSuper: MutableState<ServiceTaxonomyDto?>, private val scope: CoroutineScope, private val childrenJob: MutableState<Job?>, private val mainChildren: MutableState<List<ServiceTaxonomyDto>>, private val browseMode: MutableState<BrowseMode>, private val info: MutableState<String?>, private val subChildren: MutableState<List<ServiceTaxonomyDto>>, private val loading: MutableState<Boolean>, private val taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>, private val commerce: CommerceRepository, private val prefetchJob: MutableState<Job?>, private val error: MutableState<String?>) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // svc goes last, after the shared states. loadStaff is passed as its reference cell, so
        // the function stored in it at call time is the one used.
        servicesHubScreenOnMainClick(
            tokenStore,
            loadStaff,
            selectedMain,
            selectedService,
            audienceTab,
            selectedSuper,
            scope,
            childrenJob,
            mainChildren,
            browseMode,
            info,
            subChildren,
            loading,
            taxonomySnapshot,
            commerce,
            prefetchJob,
            error,
            svc
        )
    }
}
