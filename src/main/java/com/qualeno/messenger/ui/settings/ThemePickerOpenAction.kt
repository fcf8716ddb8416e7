/*
 * Callback usable as a () -> Unit that passes the held theme-picker state with true to
 * setThemePicker.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Opens the theme picker sheet. */
internal class ThemePickerOpenAction(
    private val themePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { setThemePicker(themePicker, true) }
}
