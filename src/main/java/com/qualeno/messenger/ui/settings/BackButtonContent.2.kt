package com.qualeno.messenger.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackButtonContent(
    private val onBack: () -> Unit,
) {
    /**
     * Icon-only button; every tap calls onBack unchanged.
     */
    @Composable
    operator fun invoke() =
        IconButton(
            onClick = onBack,
            content = `ComposableSingletons$LabelsManageScreenKt`.`lambda-13`,
        )
}
