/*
 * Composable row content that shows one of two fixed labels: the longer reset wording when
 * showDefaultHint is true, otherwise the short one.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ResetLabel(private val showDefaultHint: Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (showDefaultHint) "Reset to default wallpaper" else "Use default")
    }
}
