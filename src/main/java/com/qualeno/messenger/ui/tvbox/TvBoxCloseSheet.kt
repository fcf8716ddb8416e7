/*
 * Sets the shared sheet state to null, so no sheet name is selected.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

internal class TvBoxCloseSheet(
    private val sheet: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        sheet.value = null
    }
}
