/*
 * Renders the Change button's label as a composable lambda, reading the shared loading flag so the
 * text switches to a busy label while it is true.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ChangeButtonLabel(
    private val loading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        androidx.compose.material3.Text(
            if (loading.value) {
                "Busy · Saving…"
            } else {
                "Change"
            },
        )
    }
}
