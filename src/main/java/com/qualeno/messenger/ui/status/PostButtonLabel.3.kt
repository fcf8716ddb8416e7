package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Shows "Posting…" while busy is true and "Post" otherwise, tinted with onBg and bold like the
 * toolbar icons.
 */
private class PostButtonLabel(
    private val onBg: Color,
    private val busy: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable override fun RowScope.invoke() {
        Text(
            text = if (isBusy(busy)) "Posting…" else "Post",
            color = onBg,
            fontWeight = FontWeight.Bold,
        )
    }
}
