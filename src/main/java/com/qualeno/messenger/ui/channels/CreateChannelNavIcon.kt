/*
 * Back icon drawn as an arrow character; tapping it calls onBack directly, with nothing changed in
 * between.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CreateChannelNavIcon(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = { Text("←") },
    )
}
