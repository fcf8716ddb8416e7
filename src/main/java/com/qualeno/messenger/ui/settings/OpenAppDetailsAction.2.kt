package com.qualeno.messenger.ui.settings

import android.content.Context

import com.qualeno.messenger.call.OemCallReliability

internal class OpenAppDetailsAction(
    private val context: Context,
) : () -> Unit {
    /**
     * Like the autostart action, this updates no Compose state itself.
     */
    override fun invoke() {
        OemCallReliability.openAppDetails(context)
    }
}
