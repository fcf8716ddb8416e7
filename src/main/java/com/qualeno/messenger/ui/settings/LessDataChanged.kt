/*
 * Handles a toggle of the less-data setting for calls. It copies the new value into the shared UI
 * state and into SettingsPrefs.lessDataForCalls. Then it calls flashSaved with the caller's scope,
 * snackbar and saving flag, passing the hint from MediaQualityHonesty.saveOkHint().
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaQualityHonesty
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.CoroutineScope

internal class LessDataChanged(
    private val prefs: SettingsPrefs,
    private val lessData: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val saving: MutableState<Boolean>,
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        lessData.value = enabled
        prefs.lessDataForCalls = enabled
        flashSaved(scope, snackbar, saving, MediaQualityHonesty.saveOkHint())
    }
}
