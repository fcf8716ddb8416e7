/*
 * Callback that passes the held context to OemCallReliability.openAutostartSettings and does
 * nothing else.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.call.OemCallReliability

internal class OpenXiaomiAutostartAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        OemCallReliability.openAutostartSettings(context)
    }
}
