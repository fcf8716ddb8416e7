/*
 * Stores one composable lambda that draws the default camera icon from the Material icon set.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object CameraStatusIcon {
    /**
     * The content description gives the icon a spoken label for accessibility services.
     */
    val content: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CameraAlt,
            contentDescription = "Camera status"
        )
    }
}
