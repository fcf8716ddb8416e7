/*
 * Callback that passes the held context to OemCallReliability.openPopupSettings and does nothing
 * else.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.call.OemCallReliability

internal class OpenXiaomiPopupAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        OemCallReliability.openPopupSettings(context)
    }
}
