/*
 * Writes each new string straight into the title state, which fits an onValueChange-style
 * callback.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class TitleChangeHandler(
    private val title: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(string: String) {
        title.value = string
    }
}
