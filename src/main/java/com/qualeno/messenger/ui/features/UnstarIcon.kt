/*
 * Draws the unstar control as a 22 dp progress spinner while the row is busy, or otherwise as a
 * filled star with a fixed tint and an "Unstar" content description.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun UnstarIcon(rowBusy: Boolean) {
    // Only one of the two is drawn; the spinner takes the star's place.
    if (rowBusy) {
        CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
    } else {
        Icon(
            Icons.Default.Star,
            contentDescription = "Unstar",
            tint = Color(0xFFE6A817),
        )
    }
}
