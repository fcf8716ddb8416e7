package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Navigation icon for the group info top bar.
 */
internal class GroupInfoBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // A tap calls onBack directly; the icon is the back arrow.
        IconButton(onClick = onBack) { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.ArrowBack, contentDescription = "Back") }
    }
}
