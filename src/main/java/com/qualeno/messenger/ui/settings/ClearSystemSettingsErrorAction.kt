/*
 * Callback that dismisses the system-settings error by setting that state to null through a
 * file-private setter.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ClearSystemSettingsErrorAction(
    private val systemSettingsError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setSystemSettingsError(systemSettingsError, null)
    }
}

private fun setSystemSettingsError(s: MutableState<String?>, v: String?) { s.value = v }
