package com.qualeno.messenger.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Back [IconButton] for a settings screen's top app bar (the plain form of the compiled bodies this group held). */
internal class BackButtonContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            // AutoMirrored flips the arrow in right-to-left layouts, and the description labels
            // this icon-only button for screen readers.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
    }
}
