/*
 * A zero-argument callback that holds the location-picker state and, when invoked, passes every
 * captured value to openLocationStep with nearMeMode set to true. The fields are state holders,
 * not plain values, so openLocationStep gets the same MutableState objects the caller holds.
 */
package com.qualeno.messenger.ui.services

internal class OpenLocationStepNearMe(
    val tokenStore: com.qualeno.messenger.data.TokenStore,
    val loadHierarchy: kotlin.jvm.internal.Ref.ObjectRef<(kotlin.String) -> kotlin.Unit>,
    val locationPickerMode: androidx.compose.runtime.MutableState<kotlin.String>,
    val locationQuery: androidx.compose.runtime.MutableState<kotlin.String>,
    val recentLocations: androidx.compose.runtime.MutableState<kotlin.collections.List<com.qualeno.messenger.data.LastServicesPath>>,
    val city: androidx.compose.runtime.MutableState<kotlin.String>,
    val country: androidx.compose.runtime.MutableState<kotlin.String>,
    val town: androidx.compose.runtime.MutableState<kotlin.String?>,
    val subTown: androidx.compose.runtime.MutableState<kotlin.String?>,
    val area: androidx.compose.runtime.MutableState<kotlin.String?>,
    val nearMeActive: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    val locationLevel: androidx.compose.runtime.MutableState<kotlin.String>,
    val step: androidx.compose.runtime.MutableState<com.qualeno.messenger.ui.services.ServicesStep>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    override operator fun invoke() {
        // loadHierarchy is passed as its Ref.ObjectRef holder rather than its element, so
        // openLocationStep sees any function stored into the holder after this object was built.
        openLocationStep(tokenStore = tokenStore, loadHierarchy = loadHierarchy, locationPickerMode = locationPickerMode, locationQuery = locationQuery, recentLocations = recentLocations, city = city, country = country, town = town, subTown = subTown, area = area, nearMeActive = nearMeActive, locationLevel = locationLevel, step = step, nearMeMode = true)
    }
}
