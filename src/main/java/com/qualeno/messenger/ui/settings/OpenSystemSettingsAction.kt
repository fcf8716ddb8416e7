/*
 * Callback that opens the system notification settings through openSystemNotificationSettings,
 * passing the error state that helper may write.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class OpenSystemSettingsAction(
    private val systemSettingsError: MutableState<String?>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        openSystemNotificationSettings(systemSettingsError, context)
    }
}
