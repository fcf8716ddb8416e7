/*
 * Renders a one-line "Change location" text that appends the current GeoLadderPath's display
 * label, cut off with an ellipsis; reading the state's value makes it recompose whenever the path
 * changes.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import com.qualeno.messenger.data.geo.GeoLadderPath

private class ChangeLocationLabel(
    private val roomsLocation: MutableState<GeoLadderPath>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Change location · ${roomsLocation.value.displayLabel()}",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
