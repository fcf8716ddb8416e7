/*
 * Back button that shows a left-arrow glyph as text and calls onBack when tapped.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun UsernameScreenBackIcon(
    onBack: () -> Unit,
) {
    IconButton(onClick = onBack) {
        Text(text = "←")
    }
}
