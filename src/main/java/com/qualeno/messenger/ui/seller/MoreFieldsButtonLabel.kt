/*
 * Renders the text of a button that shows or hides extra form fields. Because showMoreFields.value
 * is read inside the composable, Compose redraws the label whenever that flag changes.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

private class MoreFieldsButtonLabel(
    private val showMoreFields: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        // True means the extra fields are already visible, so the label offers to hide them.
        Text(
            if (showMoreFields.value) {
                "Fewer fields"
            } else {
                "More fields"
            },
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
