/*
 * Dismiss callback that resets the shared sheet name to null, just as the close callback does.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

internal class TvBoxDismissSheet(
    private val sheet: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        sheet.value = null
    }
}
