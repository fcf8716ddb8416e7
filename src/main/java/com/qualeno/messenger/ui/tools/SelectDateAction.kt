/*
 * Click action bound to one date string that stores it as the current selection.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class SelectDateAction(
    private val date: String,
    private val selected: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selected.value = date
    }
}
