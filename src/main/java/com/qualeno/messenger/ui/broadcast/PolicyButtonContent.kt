/*
 * Renders a text button labelled Policy that calls the supplied callback when tapped.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class PolicyButtonContent(
    private val onOpenPolicy: () -> Unit,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        topAppBarScope: RowScope,
    ) {
        val onClick = onOpenPolicy
        TextButton(
            onClick = onClick,
            content = { Text("Policy") },
        )
    }
}
