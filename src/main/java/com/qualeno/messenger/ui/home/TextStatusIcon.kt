/*
 * Stores one composable lambda that draws the default edit (pencil) icon, labelled "Text status"
 * for accessibility services.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object TextStatusIcon {
    val content: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Text status"
        )
    }
}
