/*
 * Opens the location step from the root as a no-argument click callback. The stored token store,
 * hierarchy loader ref and location states are passed unchanged to openLocationStep with fromRoot
 * set to true, so every click runs the same call on the same state objects.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.LastServicesPath
import com.qualeno.messenger.data.TokenStore

import kotlin.jvm.internal.Ref

internal class OpenLocationAction(
    private val tokenStore: TokenStore,
    private val loadHierarchy: Ref.ObjectRef<(String) -> Unit>,
    private val locationPickerMode: MutableState<String>,
    private val locationQuery: MutableState<String>,
    private val recentLocations: MutableState<List<LastServicesPath>>,
    private val city: MutableState<String>,
    private val country: MutableState<String>,
    private val town: MutableState<String?>,
    private val subTown: MutableState<String?>,
    private val area: MutableState<String?>,
    private val nearMeActive: MutableState<Boolean>,
    private val locationLevel: MutableState<String>,
    private val step: MutableState<ServicesStep>,
) : Function0<Unit> {
    override fun invoke() {
        // Named arguments keep the many same-typed states, such as city, country and locationLevel
        // or town, subTown and area, bound to the right parameters if either parameter list is
        // reordered.
        openLocationStep(
            tokenStore = tokenStore,
            loadHierarchy = loadHierarchy,
            locationPickerMode = locationPickerMode,
            locationQuery = locationQuery,
            recentLocations = recentLocations,
            city = city,
            country = country,
            town = town,
            subTown = subTown,
            area = area,
            nearMeActive = nearMeActive,
            locationLevel = locationLevel,
            step = step,
            fromRoot = true,
        )
    }
}
