/*
 * Text-change callback that copies each new value unfiltered into the title state.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class TitleChangeHandler(
    private val title: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        title.value = value
    }
}
