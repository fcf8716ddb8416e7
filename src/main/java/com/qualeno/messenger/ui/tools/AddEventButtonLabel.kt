/*
 * Emits button text in a RowScope, chosen by the showAdd flag.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AddEventButtonLabel(
    private val showAdd: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading the state here makes the label recompose whenever showAdd flips.
        Text(if (showAdd.value) "Cancel" else "+ Event")
    }
}
