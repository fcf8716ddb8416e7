/*
 * A no-argument action that reopens the children of whichever category is currently selected,
 * preferring the main selection over the super selection. It holds the services screen's shared
 * Compose states, scope, job holders and repository, and forwards them with the chosen node to
 * servicesHubOpenCategoryChildren, always with target mode SUBS. When neither selection is set,
 * invoking it does nothing.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ServicesHubAutoOpenAction(
    private val selectedMainStore: MutableState<ServiceTaxonomyDto?>,
    private val scopeHolder: CoroutineScope,
    private val childrenJobHolder: MutableState<Job?>,
    private val loadStaffHolder: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val mainChildrenStore: MutableState<List<ServiceTaxonomyDto>>,
    private val browseModeStore: MutableState<BrowseMode>,
    private val infoMessageStore: MutableState<String?>,
    private val subChildrenStore: MutableState<List<ServiceTaxonomyDto>>,
    private val loadingStore: MutableState<Boolean>,
    private val taxonomyStore: MutableState<ServicesTaxonomyResponse?>,
    private val commerceHolder: CommerceRepository,
    private val prefetchJobHolder: MutableState<Job?>,
    private val errorMessageStore: MutableState<String?>,
    private val selectedSuperStore: MutableState<ServiceTaxonomyDto?>,
) : () -> Unit {
    override fun invoke() {
        if (servicesHubSelectedMain(selectedMainStore) == null) {
            // The super selection is checked for null here and read again inside openWith, so both
            // reads happen at click time and nothing is cached.
            servicesHubSelectedSuper(selectedSuperStore)?.let { openWith("super") }
        } else {
            openWith("main")
        }
    }

    /**
     * "main" reads the main selection; any other string, including "super", reads the super
     * selection, so only the exact literal "main" picks the main node.
     */
    private fun openWith(kind: String) {
        val node =
            if (kind == "main") {
                servicesHubSelectedMain(selectedMainStore)
            } else {
                servicesHubSelectedSuper(selectedSuperStore)
            }
        node?.let {
            // Whichever node was chosen goes in as parent, while selectedMainStore is passed as
            // selectedMainState in both cases, and the mode is SUBS whether opening from main or
            // super.
            servicesHubOpenCategoryChildren(
                scope = scopeHolder,
                childrenJobState = childrenJobHolder,
                loadStaffState = loadStaffHolder,
                mainChildrenState = mainChildrenStore,
                browseModeState = browseModeStore,
                infoState = infoMessageStore,
                subChildrenState = subChildrenStore,
                loadingState = loadingStore,
                taxonomySnapshotState = taxonomyStore,
                commerceState = commerceHolder,
                selectedMainState = selectedMainStore,
                prefetchJob = prefetchJobHolder,
                errorState = errorMessageStore,
                parent = it,
                targetMode = BrowseMode.SUBS,
            )
        }
    }
}

/**
 * Both helpers return the state's current value at call time.
 */
private fun servicesHubSelectedMain(s: MutableState<ServiceTaxonomyDto?>): ServiceTaxonomyDto? = s.value

private fun servicesHubSelectedSuper(s: MutableState<ServiceTaxonomyDto?>): ServiceTaxonomyDto? = s.value
