/*
 * Binds one super category, svc, to a click handler. Invoking it forwards svc to
 * servicesHubOnSuperClick, together with the shared selection, loading, job and message holders.
 * Each list item can get its own instance while all of them share the same state objects.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * loadStaff arrives as a mutable holder rather than as a function, so a function assigned to it
 * after this object is built can still reach the callee. childrenJob and prefetchJob are also
 * shared holders that the callee can read or replace.
 */
internal class SelectSuperAction(private val svc: ServiceTaxonomyDto, private val tokenStore: TokenStore, private val selectedSuper: MutableState<ServiceTaxonomyDto?>, private val selectedMain: MutableState<ServiceTaxonomyDto?>, private val selectedService: MutableState<ServiceTaxonomyDto?>, private val audienceTab: MutableState<String>, private val scope: CoroutineScope, private val childrenJob: MutableState<Job?>, private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>, private val mainChildren: MutableState<List<ServiceTaxonomyDto>>, private val browseMode: MutableState<BrowseMode>, private val info: MutableState<String?>, private val subChildren: MutableState<List<ServiceTaxonomyDto>>, private val loading: MutableState<Boolean>, private val taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>, private val commerce: CommerceRepository, private val prefetchJob: MutableState<Job?>, private val error: MutableState<String?>) : () -> Unit {
  override fun invoke() {
    servicesHubOnSuperClick(tokenStore = tokenStore, selectedSuper = selectedSuper, selectedMain = selectedMain, selectedService = selectedService, audienceTab = audienceTab, scope = scope, childrenJob = childrenJob, loadStaff = loadStaff, mainChildren = mainChildren, browseMode = browseMode, info = info, subChildren = subChildren, loading = loading, taxonomySnapshot = taxonomySnapshot, commerce = commerce, prefetchJob = prefetchJob, error = error, svc = svc)
  }
}
