/*
 * Row content that draws a location icon followed by a one-line location label, both in the
 * theme's primary colour. Its four state holders are read during composition, so Compose redraws
 * this content when any of them changes.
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

private class ServicesHubLocationContent(
    private val countryState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val subTownState: MutableState<String?>,
    private val areaState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(row: RowScope) {
        // The description read by accessibility services uses servicesHubLocationLabel with all
        // four states, country included. The visible text uses only area, sub-town and city.
        Icon(
            Icons.Default.LocationOn,

            contentDescription = servicesHubLocationLabel(countryState, cityState, subTownState, areaState),
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        // The leading space keeps the label off the icon. Long labels are cut to one line with an
        // ellipsis.
        Text(
            " " + servicesHubLocationShortLabel(areaState, subTownState, cityState),
            color = MaterialTheme.colorScheme.primary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
