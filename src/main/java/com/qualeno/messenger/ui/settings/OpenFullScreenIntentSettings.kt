/*
 * No-argument callback that forwards its held Context to
 * IncomingCallPresentation.openFullScreenIntentSettings; it touches no state.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.call.IncomingCallPresentation

internal class OpenFullScreenIntentSettings(private val context: Context) : () -> Unit {
    override fun invoke() {
        IncomingCallPresentation.openFullScreenIntentSettings(context)
    }
}
