/*
 * A no-argument action that moves the services flow to its location step by forwarding every
 * location-related state to servicesHubOpenLocationStep. It passes the token store, the
 * hierarchy-loader holder, picker mode and query, recent locations, the country, city, town,
 * sub-town and area fields, the near-me flag, the location level and the step state. It always
 * sets comingFromBrowse to true.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LastServicesPath
import com.qualeno.messenger.data.TokenStore
import kotlin.jvm.internal.Ref

internal class ServicesHubOpenLocationAction(
    private val tokenStoreHolder: TokenStore,
    private val loadHierarchyHolder: Ref.ObjectRef<(String) -> Unit>,
    private val locationPickerModeStore: MutableState<String?>,
    private val locationQueryStore: MutableState<String?>,
    private val recentLocationsStore: MutableState<List<LastServicesPath>>,
    private val cityStore: MutableState<String?>,
    private val countryStore: MutableState<String?>,
    private val townStore: MutableState<String?>,
    private val subTownStore: MutableState<String?>,
    private val areaStore: MutableState<String?>,
    private val nearMeActiveStore: MutableState<Boolean>,
    private val locationLevelStore: MutableState<String?>,
    private val stepStore: MutableState<ServicesStep>,
) : () -> Unit {
    override fun invoke() {
        // Every invoke passes the same holders, so any values written in the location step land in
        // the screen's shared state objects.
        servicesHubOpenLocationStep(
            tokenStore = tokenStoreHolder,
            loadHierarchyState = loadHierarchyHolder,
            locationPickerModeState = locationPickerModeStore,
            locationQueryState = locationQueryStore,
            recentLocationsState = recentLocationsStore,
            cityState = cityStore,
            countryState = countryStore,
            townState = townStore,
            subTownState = subTownStore,
            areaState = areaStore,
            nearMeActiveState = nearMeActiveStore,
            locationLevelState = locationLevelStore,
            stepState = stepStore,
            comingFromBrowse = true,
        )
    }
}
