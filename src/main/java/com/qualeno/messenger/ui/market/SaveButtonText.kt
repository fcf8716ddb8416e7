/*
 * Button label that shows an ellipsis while the busy state is true and Save otherwise.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.SaveButtonText(busy: MutableState<Boolean>) {
    Text(if (busy.value) "…" else "Save")
}
