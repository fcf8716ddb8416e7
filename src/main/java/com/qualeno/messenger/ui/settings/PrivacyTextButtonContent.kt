package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the "Turn off" button; while privacy settings are saving it shows a busy hint instead. */
internal class PrivacyTextButtonContent(
    private val privacyBusy: MutableState<Boolean>,
    private val readReceiptsSaveBusyHint: MutableState<String?>,
    private val readReceiptsBusyHint: MutableState<String?>
) {
    /**
     * While busy, the save-specific hint wins over the general one; with neither set the label is
     * an ellipsis, never "Turn off".
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        val label = when {
            privacyBusy.value -> readReceiptsSaveBusyHint.value
                ?: readReceiptsBusyHint.value ?: "…"
            else -> "Turn off"
        }
        Text(label)
    }
}
