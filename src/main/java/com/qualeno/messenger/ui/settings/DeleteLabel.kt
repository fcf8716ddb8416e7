/*
 * Label for the delete button that switches to a progress text while the shared loading flag is
 * true.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.DeleteLabel(loading: MutableState<Boolean>) {
    Text(if (loading.getAccountSettingsUi()) "Deleting…" else "Delete forever")
}
