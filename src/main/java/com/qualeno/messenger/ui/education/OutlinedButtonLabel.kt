/*
 * Shows "Update notes" when hasNotes is true and "Attach notes" otherwise.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.OutlinedButtonLabel(hasNotes: Boolean) {
    Text(if (hasNotes) "Update notes" else "Attach notes")
}
