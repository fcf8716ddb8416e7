/*
 * Returns the location picker to browsing at the country level: the mode and level are reset, the
 * chosen country, city, town, sub-town and area are all cleared, and the country level is loaded
 * again.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

/** Сброс UI локационного пикера. */
private class LocationPickerReset(
    val loadHierarchy: (String) -> Unit,
    val locationPickerMode: MutableState<String>,
    val locationLevel: MutableState<String>,
    val country: MutableState<String>,
    val city: MutableState<String>,
    val town: MutableState<String?>,
    val subTown: MutableState<String?>,
    val area: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        locationPickerMode.value = "browse"
        locationLevel.value = "country"
        country.value = ""
        city.value = ""
        town.value = null
        subTown.value = null
        area.value = null
        loadHierarchy("country")
    }
}
