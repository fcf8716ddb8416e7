/*
 * Shows the caption for a role chip as semibold label-medium text in the color the caller passes
 * in, choosing a fixed label from the role key.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RoleChipLabel(roleKey: String, chipFg: Color) {
    // Only the exact keys "owner" and "admin" get their own labels. Any other key, including an
    // empty or differently cased one such as "Owner", shows the Member label.
    val label = when (roleKey) {
        "owner" -> "Owner · full control"
        "admin" -> "Admin · manage members"
        else -> "Member · view & groups"
    }
    // The 12 dp horizontal and 4 dp vertical padding sits around the text itself, so the chip's
    // size follows the label's length.
    Text(
        text = label,
        color = chipFg,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
    )
}
