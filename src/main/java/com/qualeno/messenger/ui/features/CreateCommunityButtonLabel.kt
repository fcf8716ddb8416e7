package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the create button; switches text while the community is being created. */
class CreateCommunityButtonLabel(
    private val busy: MutableState<Boolean>,
) {
    /**
     * Reading busy.value here redraws the label whenever creation starts or finishes.
     */
    @Composable
    fun RowScope.Content() {
        Text(if (busy.value) "Creating…" else "Create community")
    }
}
