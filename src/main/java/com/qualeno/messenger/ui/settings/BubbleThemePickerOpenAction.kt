package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Clears any stale picker error, then opens the bubble-theme picker. */
internal class BubbleThemePickerOpenAction(
    private val bubbleThemeError: MutableState<String?>,
    private val bubbleThemePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Reset first so the new picker session never shows the previous attempt's error.
        setBubbleThemeError(bubbleThemeError, null)
        setBubbleThemePicker(bubbleThemePicker, true)
    }
}
