/*
 * Draws the back arrow of the services hub and decides what a press does. The class only carries
 * the hub's shared states, running jobs, loader refs and repository into servicesHubNavigateBack,
 * which gets the press first and returns whether it handled it. Only when it returns false does
 * the host's onClose run, so stepping back inside the hub takes precedence over closing it.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.qualeno.messenger.R
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import kotlin.jvm.internal.Ref

/**
 * Every field is forwarded unchanged on each press, so the caller must pass the same state
 * instances, jobs and Ref holders that the rest of the hub reads and writes.
 */
internal class ServicesHubNavigationIcon(
    private val showBack: Boolean,
    private val onClose: (() -> Unit)?,
    private val initialStaffUuid: String?,
    private val step: MutableState<ServicesStep>,
    private val staff: MutableState<List<BusinessDto>>,
    private val profile: MutableState<BusinessDto?>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
    private val nearMeActive: MutableState<Boolean>,
    private val loadHierarchy: Ref.ObjectRef<(String) -> Unit>,
    private val locationPickerMode: MutableState<String>,
    private val city: MutableState<String>,
    private val area: MutableState<String?>,
    private val locationLevel: MutableState<String>,
    private val subTown: MutableState<String?>,
    private val town: MutableState<String?>,
    private val locationQuery: MutableState<String>,
    private val childrenJob: MutableState<Job?>,
    private val prefetchJob: MutableState<Job?>,
    private val browseMode: MutableState<BrowseMode>,
    private val subChildren: MutableState<List<ServiceTaxonomyDto>>,
    private val selectedSuper: MutableState<ServiceTaxonomyDto?>,
    private val selectedMain: MutableState<ServiceTaxonomyDto?>,
    private val scope: CoroutineScope,
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val mainChildren: MutableState<List<ServiceTaxonomyDto>>,
    private val info: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
    private val commerce: CommerceRepository,
    private val error: MutableState<String?>,
    private val supers: MutableState<List<ServiceTaxonomyDto>>,
) {
    @Composable
    operator fun invoke() {
        // Example: showBack false with onClose set still shows the arrow, so the screen can be
        // closed; with showBack false and onClose null nothing is emitted at all.
        if (showBack || onClose != null) {
            // Many arguments share a type (city, locationPickerMode, locationLevel and
            // locationQuery are all MutableState<String>), so a swapped order still compiles; keep
            // it matched to servicesHubNavigateBack. If handled is false and onClose is null, the
            // press has no further effect.
            IconButton(
                onClick = {
                    val handled = servicesHubNavigateBack(
                        onClose,
                        initialStaffUuid,
                        step,
                        staff,
                        profile,
                        selectedService,
                        nearMeActive,
                        loadHierarchy,
                        locationPickerMode,
                        city,
                        area,
                        locationLevel,
                        subTown,
                        town,
                        locationQuery,
                        childrenJob,
                        prefetchJob,
                        browseMode,
                        subChildren,
                        selectedSuper,
                        selectedMain,
                        scope,
                        loadStaff,
                        mainChildren,
                        info,
                        loading,
                        taxonomySnapshot,
                        commerce,
                        error,
                        supers,
                    )
                    if (!handled) onClose?.invoke()
                },
            ) {
                // The content description comes from a string resource, so it follows the app's
                // current locale.
                Icon(
                    Icons.Default.ArrowBack,
                    stringResource(R.string.services_back),
                )
            }
        }
    }
}
