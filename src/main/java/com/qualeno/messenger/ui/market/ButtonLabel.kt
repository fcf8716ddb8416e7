/*
 * Renders a fixed label string as Text inside a RowScope, so it can fill row-based content slots.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ButtonLabel(
    private val label: String,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(label)
    }
}
