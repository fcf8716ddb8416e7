/*
 * Wraps the shared applyChannels call as a no-argument callback that a settings control can
 * trigger directly.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ApplyChannelsAction(
    private val channelsBusy: MutableState<Boolean>,
    private val channelsSoftWarning: MutableState<String?>,
    private val context: Context,
    private val prefs: SettingsPrefs,
) : () -> Unit {
    /**
     * Holds no state of its own; each call reuses the four objects captured at construction.
     */
    override fun invoke() = applyChannels(channelsBusy, channelsSoftWarning, context, prefs)
}
