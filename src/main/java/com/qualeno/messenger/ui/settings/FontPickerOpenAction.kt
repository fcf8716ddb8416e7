/*
 * Callback that passes the held font-picker state with true to setFontPicker.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Opens the font picker sheet. */
internal class FontPickerOpenAction(
    private val fontPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { setFontPicker(fontPicker, true) }
}
