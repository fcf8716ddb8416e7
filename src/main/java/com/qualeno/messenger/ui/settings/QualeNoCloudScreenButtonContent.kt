/*
 * Renders the inside of a button as a composable lambda object built from two plain values, so the
 * caller owns the state and passes it in on each composition. The rowScope parameter exists only
 * to match the expected content type.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class QualeNoCloudScreenButtonContent(
    private val busy: Boolean,
    private val priceLabel: String
) : @Composable (RowScope) -> Unit {
    // Shows a spinner while a purchase is in progress, the price otherwise.
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (busy) {
            // Uses the theme's onPrimary colour, which is meant for content drawn on primary
            // surfaces.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Text(priceLabel)
        }
    }
}
