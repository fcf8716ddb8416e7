/*
 * Renders the verify button's label from the loading state, showing the busy text while a
 * verification runs and "Verify email" otherwise.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SecondaryEmailVerifyButtonText(
    private val loading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (loading.value) "Busy · Verifying…" else "Verify email")
    }
}
