package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun RowScope.PostButtonLabel(
    busy: MutableState<Boolean>,
) {
    // The label follows busy alone; the ellipsis is a single character, not three dots.
    Text(
        if (isBusy(busy)) "Posting…" else "Post",
        fontWeight = FontWeight.Bold,
    )
}
