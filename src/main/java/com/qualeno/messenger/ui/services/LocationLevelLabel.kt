/*
 * Compose row content that shows a fixed label at full width, start-aligned, in a fixed ARGB
 * color. The RowScope receiver is passed in but not used.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

internal class LocationLevelLabel(
    private val label: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF2563EB),
            textAlign = TextAlign.Start,
        )
    }
}
