/*
 * Builds a remembered no-argument callback that calls applyRecentLocation with the given recent
 * path, token store, staff-loader holder and the screen's shared state holders. The callback
 * captures the MutableState holders rather than their values, so each call works on whatever they
 * hold at that moment.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.LastServicesPath
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ServiceNearbyVenueDto
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlin.jvm.internal.Ref

/**
 * Every parameter is also a remember key, so passing an unequal path or a new holder instance
 * yields a new callback, while the same objects keep one stable function identity across
 * recompositions.
 */
@Composable
internal fun servicesScreenApplyRecentLocationLambda(
    path: LastServicesPath,
    loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    country: MutableState<String>,
    city: MutableState<String>,
    town: MutableState<String?>,
    subTown: MutableState<String?>,
    area: MutableState<String?>,
    nearMeActive: MutableState<Boolean>,
    tokenStore: TokenStore,
    step: MutableState<ServicesStep>,
    info: MutableState<String?>,
    searchQ: MutableState<String>,
    searchCategories: MutableState<List<ServiceTaxonomyDto>>,
    searchVenues: MutableState<List<ServiceNearbyVenueDto>>,
    searchHint: MutableState<String>,
): () -> Unit = remember(
    path,
    loadStaff,
    country,
    city,
    town,
    subTown,
    area,
    nearMeActive,
    tokenStore,
    step,
    info,
    searchQ,
    searchCategories,
    searchVenues,
    searchHint,
) {
    {
        // loadStaff is passed as the Ref holder itself, so a function stored into its element
        // after this callback was built is the one applyRecentLocation receives.
        applyRecentLocation(
            loadStaff = loadStaff,
            country = country,
            city = city,
            town = town,
            subTown = subTown,
            area = area,
            nearMeActive = nearMeActive,
            tokenStore = tokenStore,
            step = step,
            info = info,
            searchQ = searchQ,
            searchCategories = searchCategories,
            searchVenues = searchVenues,
            searchHint = searchHint,
            path = path,
        )
    }
}
