/*
 * Click handler that sends its stored state holders straight to openLocationStep, always with
 * clearLocationQuery set to true. It keeps no state of its own and does nothing between calls.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LastServicesPath
import com.qualeno.messenger.data.TokenStore
import kotlin.jvm.internal.Ref

internal class ServicesHubOpenLocationStepClick(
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
) : () -> Unit {
    override fun invoke() {
        // Each MutableState is passed as the same object, not its current value, so anything
        // openLocationStep writes is what the screen reads next. loadHierarchy is passed as the
        // Ref itself, so the callee sees whatever function it holds at that moment.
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
            clearLocationQuery = true,
        )
    }
}
