/*
 * Draws the location content of a services hub button: a location pin in the primary colour
 * followed by a one-line place name. The icon's content description comes from
 * servicesHubLocationLabel, built from country, city, sub-town and area. The visible text comes
 * from servicesHubLocationShortLabel, which uses only area, sub-town and city, so what is read
 * aloud and what is shown can differ.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class ServicesHubLocationLabel(
    private val country: MutableState<String>,
    private val city: MutableState<String>,
    private val subTown: MutableState<String?>,
    private val area: MutableState<String?>,
) {
    @Composable
    operator fun invoke(textButtonScope: RowScope) {
        val locationOn = Icons.Default.LocationOn
        // The accessibility text is computed from all four states, so country reaches screen
        // readers even though it is not passed to the short label below.
        val s = servicesHubLocationLabel(country, city, subTown, area)
        Icon(
            locationOn,
            s,
            Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        val shortLabel = servicesHubLocationShortLabel(area, subTown, city)
        // The leading space separates the text from the icon; softWrap false with maxLines 1 and
        // Ellipsis keeps a long name on one line and ends it with an ellipsis instead of wrapping.
        Text(
            text = " $shortLabel",
            color = MaterialTheme.colorScheme.primary,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}
