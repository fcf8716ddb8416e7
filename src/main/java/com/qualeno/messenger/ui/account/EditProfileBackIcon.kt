/*
 * Shows a back-arrow icon button that calls the onBack callback when tapped. The class implements
 * a composable function type, so an instance fits any no-argument composable slot.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class EditProfileBackIcon(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Вернуться назад",
            )
        }
    }
}
