/*
 * Behaves the same as OpenSystemSettingsAction, forwarding the same error state and context to
 * openSystemNotificationSettings.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class OpenSystemSettingsFromErrorAction(
    private val systemSettingsError: MutableState<String?>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        openSystemNotificationSettings(systemSettingsError, context)
    }
}
