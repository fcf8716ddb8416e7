/*
 * Wraps a back callback as a composable lambda that renders an icon button, with backIcon as its
 * content, calling the callback on click.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SecondaryEmailBackIconButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack,
            content = { backIcon() },
        )
    }
}
