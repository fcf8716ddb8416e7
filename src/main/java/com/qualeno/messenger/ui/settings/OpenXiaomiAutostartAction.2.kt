package com.qualeno.messenger.ui.settings

import android.content.Context

import com.qualeno.messenger.call.OemCallReliability

internal class OpenXiaomiAutostartAction(
    private val context: Context,
) : () -> Unit {
    /**
     * Only opens the screen; no state here is refreshed afterwards.
     */
    override fun invoke() {
        OemCallReliability.openXiaomiAutostart(context)
    }
}
