/*
 * Compose title whose text follows the current location level, read through getLocationLevel on
 * each recomposition.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LocationLevelTitle(
    private val locationLevelDelegate: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The three town-like levels share one title, and any unlisted level, such as "area",
        // falls through to "Filter areas".
        Text(
            text =
                when (getLocationLevel(locationLevelDelegate)) {
                    "country" -> "Filter countries"
                    "city" -> "Filter cities"
                    "town", "sub_town", "sub_city" -> "Filter sub-cities"
                    else -> "Filter areas"
                },
        )
    }
}
