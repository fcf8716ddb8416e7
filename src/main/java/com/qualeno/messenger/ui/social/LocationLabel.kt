/*
 * Renders a one-line caption from the shared rooms location state and cuts long labels off with an
 * ellipsis.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import com.qualeno.messenger.data.geo.GeoLadderPath

internal class LocationLabel(
    private val roomsLocationState: MutableState<GeoLadderPath?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = "Location · ${readRoomsLocation(roomsLocationState)?.displayLabel() ?: "—"}",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

private fun readRoomsLocation(state: MutableState<GeoLadderPath?>): GeoLadderPath? = state.value
