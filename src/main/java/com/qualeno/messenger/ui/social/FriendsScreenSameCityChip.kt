/*
 * Shows a chip whose selected look reads the shared boolean same-city filter; each tap flips that
 * boolean, so the chip redraws to match it.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FriendsScreenSameCityChip(filterSameCity: MutableState<Boolean>) {
    FilterChip(
        selected = filterSameCity.value,
        onClick = { filterSameCity.value = !filterSameCity.value },
        label = { Text(text = "Same city") }
    )
}
