/*
 * No-argument callback that passes its Context to OemCallReliability.openNotificationSettings; it
 * keeps no state.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.call.OemCallReliability

internal class OpenNotificationSettings(private val context: Context) : () -> Unit {
    override fun invoke() {
        OemCallReliability.openNotificationSettings(context)
    }
}
