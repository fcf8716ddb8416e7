package com.qualeno.messenger.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** The back arrow drawn inside the auth screens' back buttons; it mirrors in right-to-left layouts. */
@Composable
internal fun backIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}
