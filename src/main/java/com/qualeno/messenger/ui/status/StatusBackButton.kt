/*
 * Composable back-arrow icon button that calls the supplied onBack on each click, with the content
 * description Back for screen readers.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class StatusBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    /**
     * Draws the back button bound to onBack.
     */
    @Composable
    override fun invoke() {
            IconButton(onBack) {
                // The auto-mirrored arrow flips direction in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
    }
}
