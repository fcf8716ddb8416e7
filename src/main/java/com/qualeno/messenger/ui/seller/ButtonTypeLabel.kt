package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Functional Utility: Renders a Text composable that displays either "Type: Product" or "Type: Service" based on the current value of `typeState.value`.
internal class ButtonTypeLabel(private val typeState: androidx.compose.runtime.MutableState<String>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading typeState.value in composition makes this label recompose on toggle;
        // non-"product" values show Service.
        Text(if (typeState.value == "product") "Type: Product" else "Type: Service")
    }
}
