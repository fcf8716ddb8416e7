/*
 * Switch callback that keeps the showPreview screen state and the showNotificationPreview
 * preference in step by writing the same value to both.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ShowPreviewToggle(
    private val prefs: SettingsPrefs,
    private val showPreview: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        showPreview.value = v
        prefs.showNotificationPreview = v
    }
}
