/*
 * Labels the post button from the busy flag, showing progress text while a post is in flight.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PostButtonText(private val busy: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (busy.value) "Posting…" else "Post")
    }
}
