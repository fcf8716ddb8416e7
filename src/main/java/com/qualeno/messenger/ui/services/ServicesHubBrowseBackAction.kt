/*
 * A no-argument action that lets a back button or gesture be handed around as a plain function
 * value while every browse-screen holder stays bound. Each invoke makes one call to
 * servicesHubBrowseBack with the same job holders, browse mode, child lists, the three selection
 * states, scope, staff loader, message and loading states, taxonomy snapshot, repository and
 * supers list. It keeps no state of its own beyond these references, so repeated invokes act on
 * whatever the shared states hold at that moment.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ServicesHubBrowseBackAction(
    private val childrenJobHolder: MutableState<Job?>,
    private val prefetchJobHolder: MutableState<Job?>,
    private val browseModeStore: MutableState<BrowseMode>,
    private val subChildrenStore: MutableState<List<ServiceTaxonomyDto>>,
    private val selectedServiceStore: MutableState<ServiceTaxonomyDto?>,
    private val selectedSuperStore: MutableState<ServiceTaxonomyDto?>,
    private val selectedMainStore: MutableState<ServiceTaxonomyDto?>,
    private val scopeHolder: CoroutineScope,
    private val loadStaffHolder: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val mainChildrenStore: MutableState<List<ServiceTaxonomyDto>>,
    private val infoMessageStore: MutableState<String?>,
    private val loadingStore: MutableState<Boolean>,
    private val taxonomyStore: MutableState<ServicesTaxonomyResponse?>,
    private val commerceHolder: CommerceRepository,
    private val errorMessageStore: MutableState<String?>,
    private val supersHolder: MutableState<List<ServiceTaxonomyDto>>,
) : () -> Unit {
    /**
     * The holder objects themselves are passed, not their values, so any change
     * servicesHubBrowseBack makes to them is seen by every other reader of the same MutableState
     * or Ref instances.
     */
    override fun invoke() {
        servicesHubBrowseBack(
            childrenJobState = childrenJobHolder,
            prefetchJob = prefetchJobHolder,
            browseModeState = browseModeStore,
            subChildrenState = subChildrenStore,
            selectedServiceState = selectedServiceStore,
            selectedSuperState = selectedSuperStore,
            selectedMainState = selectedMainStore,
            scope = scopeHolder,
            loadStaffState = loadStaffHolder,
            mainChildrenState = mainChildrenStore,
            infoState = infoMessageStore,
            loadingState = loadingStore,
            taxonomySnapshotState = taxonomyStore,
            commerceState = commerceHolder,
            errorState = errorMessageStore,
            supersState = supersHolder)
    }
}
