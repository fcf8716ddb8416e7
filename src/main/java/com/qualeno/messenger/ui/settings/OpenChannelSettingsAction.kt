/*
 * Callback that refreshes the call notification channel, looks up its id from the preferences,
 * then opens the system settings page for that channel in this app.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.ColumnScope
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.push.PushRegistrar

internal class OpenChannelSettingsAction(
    private val prefs: SettingsPrefs,
    private val column: ColumnScope,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Runs before the id lookup and the launch, so the settings page opens only after the
        // refresh.
        refreshCallChannel(context)
        val cid = PushRegistrar.callChannelIdFor(prefs)
        // runCatching swallows any exception from startActivity, such as when no activity handles
        // this intent, so a tap can end with nothing shown.
        runCatching {
            context.startActivity(
                Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .putExtra(Settings.EXTRA_CHANNEL_ID, cid),
            )
        }
    }
}
