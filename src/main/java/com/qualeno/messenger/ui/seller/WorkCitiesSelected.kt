/*
 * Saves the chosen work cities. If the profile city is still blank and the new set is not empty,
 * it also fills the city with the set's first element.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class WorkCitiesSelected(
    private val selectedWorkCities: MutableState<Set<String>>,
    private val profileCity: MutableState<String>,
) : (Set<String>) -> Unit {
    override fun invoke(next: Set<String>) {
        selectedWorkCities.value = next
        if (profileCity.value.isBlank() && next.isNotEmpty()) {
            profileCity.value = next.first()
        }
    }
}
