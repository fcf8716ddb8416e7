/*
 * Draws a back-arrow icon button that calls onBack when clicked, as an object usable wherever a
 * @Composable () -> Unit slot is expected.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class CreateStickerBackButton(private val onBack: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack, content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") })
    }
}
