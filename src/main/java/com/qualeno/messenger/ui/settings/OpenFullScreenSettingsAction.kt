/*
 * Callback that hands the held context to IncomingCallPresentation.openFullScreenIntentSettings;
 * it keeps no state of its own.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import com.qualeno.messenger.call.IncomingCallPresentation

internal class OpenFullScreenSettingsAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        IncomingCallPresentation.openFullScreenIntentSettings(context)
    }
}
