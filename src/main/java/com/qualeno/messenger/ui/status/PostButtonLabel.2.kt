package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

private class PostButtonLabel(
    private val busy: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {

    @Composable
    override fun RowScope.invoke() {
        // While busy is true the label reads "Posting…", the same flag that blocks dismissal.
        Text(if (this@PostButtonLabel.busy.isBusy()) "Posting\u2026" else "Post", fontWeight = FontWeight.Bold)
    }

}
