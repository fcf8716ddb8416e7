/*
 * Shows a directions label as row content, choosing its text by whether the business's map data
 * reports a pin.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.qualeno.messenger.data.api.BusinessDto

internal class DirectionsLabel(
    private val staff: BusinessDto,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // A null maps object or a null pin flag both give the plain label.
        Text(
            if (staff.maps?.hasPin == true) {
                "Get directions (pin)"
            } else {
                "Get directions"
            },
        )
    }
}
