/*
 * Shows one small, muted line of text as a lazy list item, using the shared hint when one is set.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.EmptyHintItem(emptyHint: MutableState<String?>) {
    val hint = emptyHint.value
        ?: "No verification or login alerts yet."
    Text(
        text = hint,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
