/*
 * Renders the placeholder shown while no groups are linked: a bold heading, then a muted line
 * whose wording depends on isAdmin, and, for admins only, a third accent-coloured line pointing to
 * the group controls below.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The only input is isAdmin, which picks both the second line's text and whether the third line
 * appears, so passing false yields exactly two lines.
 */
@Composable
internal fun AdminHint(isAdmin: Boolean) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("No linked groups yet", fontWeight = FontWeight.SemiBold)
        Text(
            if (isAdmin) {
                "Pick groups below and Save — they show as cards here."
            } else {
                "Ask an owner or admin to link groups. QualeNo only — not Meta."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The extra top padding separates this call to action from the explanation above it.
        if (isAdmin) {
            Text(
                "Use Add or remove groups below",
                color = Color(0xFF00A884),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}
