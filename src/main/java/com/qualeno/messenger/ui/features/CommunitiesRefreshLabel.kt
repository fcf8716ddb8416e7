/*
 * Label for the refresh button: an ellipsis while loading is true, "Refresh" otherwise.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CommunitiesRefreshLabel(
    private val loading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
            // Reading loading.value here makes this label recompose whenever loading changes.
            Text(if (loading.value) "…" else "Refresh")
    }
}
