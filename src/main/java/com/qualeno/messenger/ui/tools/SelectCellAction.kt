package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

/**
 * Each instance is bound to one calendar cell; invoking it makes that cell's date selected.
 */
internal class SelectCellAction(
    private val cell: String,
    private val selected: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = cell
    }
}
