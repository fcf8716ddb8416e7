/*
 * Switches the dialog to tab index 0 and clears both the error and the info message, so no message
 * carries over from the previous tab. No loading or busy state is touched.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class ResetToCreateTab(
    private val tab: MutableState<Int>,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tab.setTab(0)
        error.setError(null)
        info.setInfo(null)
    }
}

private fun MutableState<Int>.setTab(value: Int) { this.value = value }

private fun MutableState<String?>.setError(value: String?) { this.value = value }

private fun MutableState<String?>.setInfo(value: String?) { this.value = value }
