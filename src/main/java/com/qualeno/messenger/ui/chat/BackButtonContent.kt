/*
 * A composable function object that draws the chat top bar's back arrow as an icon button. Tapping
 * it calls actions.onBack, and the icon has the accessibility description "Back".
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton

/** Back navigation button shown in the chat top bar. */
internal class BackButtonContent(
    private val actions: ChatScreenActions,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // actions.onBack is passed straight through as onClick, so the click runs the callback
        // held by the actions object given at construction.
        IconButton(
            onClick = actions.onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") },
        )
    }
}
