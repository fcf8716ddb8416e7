/*
 * Switches the dialog to tab index 1 and clears the error and info messages. It works the same as
 * the create-tab reset and leaves busy and loading state alone.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class ResetToJoinTab(
    private val tab: MutableState<Int>,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tab.setTab(1)
        error.setError(null)
        info.setInfo(null)
    }
}

private fun MutableState<Int>.setTab(value: Int) { this.value = value }

private fun MutableState<String?>.setError(value: String?) { this.value = value }

private fun MutableState<String?>.setInfo(value: String?) { this.value = value }
