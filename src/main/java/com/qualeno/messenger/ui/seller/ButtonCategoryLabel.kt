package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Functional Utility: Renders a Text composable using the string value directly from the `categoryLabelState` MutableState.
internal class ButtonCategoryLabel(private val categoryLabelState: androidx.compose.runtime.MutableState<String>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading the state in composition recomposes the button when the label changes; an empty
        // label shows no text.
        Text(categoryLabelState.value)
    }
}
