/*
 * Selects the captions sheet by writing its name string into the shared sheet state.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

internal class TvBoxOpenCaptionsSheet(
    private val sheet: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        sheet.value = "captions"
    }
}
