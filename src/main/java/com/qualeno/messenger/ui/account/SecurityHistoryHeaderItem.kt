/*
 * Draws the top of the security history list: a spacer, a fixed title, then up to two optional
 * muted notes read from shared state.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.SecurityHistoryHeaderItem(
    pushHonesty: MutableState<String?>,
    dismissHint: MutableState<String?>
) {
    Spacer(modifier = Modifier.height(8.dp))
    Text(text = "Recent security events", style = MaterialTheme.typography.titleMedium)
    // Reading the value during composition makes this item recompose when the state changes; a
    // null value hides the note.
    val honesty = pushHonesty.value
    if (honesty != null) {
        Text(
            text = honesty,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
    // Follows the same null rule as above, but uses the smaller label style.
    val dismiss = dismissHint.value
    if (dismiss != null) {
        Text(
            text = dismiss,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
