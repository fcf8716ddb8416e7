/*
 * Restores media and network settings to their defaults and syncs the screen: invoke resets the
 * stored preferences first, then copies each reset value back into its MutableState, closes the
 * reset confirmation and flashes a saved hint.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaQualityHonesty
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.CoroutineScope

internal class ResetMediaDefaultsAction(
  private val prefs: SettingsPrefs,
  private val lessData: MutableState<Boolean>,
  private val uploadQ: MutableState<String>,
  private val mobile: MutableState<String>,
  private val wifi: MutableState<String>,
  private val roaming: MutableState<String>,
  private val resetConfirm: MutableState<Boolean>,
  private val scope: CoroutineScope,
  private val snackbar: SnackbarHostState,
  private val saving: MutableState<Boolean>,
) : (() -> Unit) {
  override fun invoke() {
    prefs.resetMediaNetworkDefaults()
    // Reading back after the reset makes the UI show whatever defaults prefs now holds, rather
    // than values written here.
    lessData.value = prefs.lessDataForCalls
    uploadQ.value = prefs.mediaUploadQuality
    mobile.value = prefs.autoDlMobile
    wifi.value = prefs.autoDlWifi
    roaming.value = prefs.autoDlRoaming
    resetConfirm.value = false
    flashSaved(scope, snackbar, saving, MediaQualityHonesty.saveOkHint())
  }
}
