/*
 * Row content that shows the current category label and recomposes when that state changes.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CategoryLabelContent(private val categoryLabelDelegate: androidx.compose.runtime.MutableState<String>) : @Composable (androidx.compose.foundation.layout.RowScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.layout.RowScope) {
        // The RowScope argument is not used. The label is read from state on each composition.
        Text(getCategoryLabel(categoryLabelDelegate))
    }
}

private fun <T> getCategoryLabel(state: androidx.compose.runtime.MutableState<T>): T = state.value
