/*
 * A button label that reads loading, so Compose recomposes it and switches between the creating
 * text and the create-group text whenever that state changes.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class CreateGroupButtonLabel(
    private val loading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (loading.value) "Creating\u2026" else "Create group")
    }
}
