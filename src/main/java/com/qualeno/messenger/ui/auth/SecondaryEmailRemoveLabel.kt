/*
 * Label content for a remove button, drawn in the theme's error color, whose text depends on the
 * shared loading flag.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SecondaryEmailRemoveLabel(
    private val loading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading loading.value inside this composable makes it recompose whenever loading
        // changes.
        Text(
            text = if (loading.value) "Busy \u00b7 Removing…" else "Remove",
            color = MaterialTheme.colorScheme.error,
        )
    }
}
