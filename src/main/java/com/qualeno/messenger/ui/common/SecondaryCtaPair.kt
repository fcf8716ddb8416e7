/*
 * Renders two full-width, 48 dp pill-shaped buttons stacked in a column, wired to the primary and
 * secondary callbacks. One button is filled and the other outlined, and outlinedFirst picks which,
 * while the primary always sits above the secondary. The shared enabled flag is combined with each
 * button's own flag, and showPrimary can drop the top button entirely.
 */
package com.qualeno.messenger.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Both branches build buttons of identical size and shape and only swap button type and color set,
 * so a layout change must be made in all four button calls.
 */
@Composable
fun SecondaryCtaPair(
    primaryLabel: String,
    onPrimary: () -> Unit,
    secondaryLabel: String,
    onSecondary: () -> Unit,
    modifier: Modifier = Modifier,
    primaryEnabled: Boolean = true,
    secondaryEnabled: Boolean = true,
    /** When true the primary button is outlined and the secondary one filled; otherwise the other way round. */
    outlinedFirst: Boolean = false,
    enabled: Boolean = true,
    showPrimary: Boolean = true,
) {
    // Colors for whichever button is outlined; disabled text fades onSurface to 55% alpha.
    val outlineColors =
        ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.primary,
            disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
        )
    // Colors for the filled button; when disabled, the container switches to surfaceVariant and
    // the text uses onSurface at 65% alpha.
    val filledSurvey =
        ButtonDefaults.buttonColors(
            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
        )

    // Buttons are spaced 10 dp apart; with the primary hidden, the lone secondary button gets no
    // gap above it.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (outlinedFirst) {
            // Enabled only when both flags are true, so enabled=false with primaryEnabled=true
            // still disables it.
            if (showPrimary) OutlinedButton(
                onClick = onPrimary,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = primaryEnabled && enabled,
                shape = RoundedCornerShape(24.dp),
                colors = outlineColors,
            ) {
                Text(primaryLabel)
            }
            Button(
                onClick = onSecondary,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = secondaryEnabled && enabled,
                shape = RoundedCornerShape(24.dp),
                colors = filledSurvey,
            ) {
                Text(secondaryLabel)
            }
        } else {
            if (showPrimary) Button(
                onClick = onPrimary,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = primaryEnabled && enabled,
                shape = RoundedCornerShape(24.dp),
                colors = filledSurvey,
            ) {
                Text(primaryLabel)
            }
            // The secondary button is drawn in both branches whatever showPrimary says.
            OutlinedButton(
                onClick = onSecondary,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = secondaryEnabled && enabled,
                shape = RoundedCornerShape(24.dp),
                colors = outlineColors,
            ) {
                Text(secondaryLabel)
            }
        }
    }
}
