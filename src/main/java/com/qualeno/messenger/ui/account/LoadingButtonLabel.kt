/*
 * Renders a button label inside a RowScope whose text follows the shared loading flag.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class LoadingButtonLabel(
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading the MutableState here makes the label recompose whenever loading flips.
        Text(if (loading.readLoading()) "Busy · Looking up…" else "Find profile")
    }
}

private fun MutableState<Boolean>.readLoading(): Boolean = this.value
