/*
 * Row content that turns the stored listing type into a display label.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TypeLabelContent(private val typeDelegate: androidx.compose.runtime.MutableState<String>) : @Composable (androidx.compose.foundation.layout.RowScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.layout.RowScope) {
        // Only the exact value "product" shows "Product". Any other value, including an empty
        // string or a different case, shows "Service".
        Text(if (getType(typeDelegate) == "product") "Product" else "Service")
    }
}

private fun <T> getType(state: androidx.compose.runtime.MutableState<T>): T = state.value
