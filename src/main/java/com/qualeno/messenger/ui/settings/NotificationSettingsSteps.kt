package com.qualeno.messenger.ui.settings

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.KnownCallersStore
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.push.PushRegistrar

// The steps the notification and call settings' action classes call, taking the state holders
// they pass: the same steps NotificationSettingsScreen and CallVideoSettingsScreen run as local
// functions.

/** Reapplies the notification channels from prefs; a failure keeps the saved pref and only warns. */
internal fun applyChannels(
    channelsBusy: MutableState<Boolean>,
    channelsSoftWarning: MutableState<String?>,
    context: Context,
    prefs: SettingsPrefs,
) {
    channelsBusy.value = true
    channelsSoftWarning.value = null
    runCatching {
        PushRegistrar.applyTonePrefs(context, prefs)
    }.onFailure {
        channelsSoftWarning.value =
            "Preference saved, but notification channels didn’t update. Try again or open system settings."
    }
    channelsBusy.value = false
}

/** Rebuilds the channels after a ringtone, vibrate or reset change; failures are swallowed. */
internal fun refreshCallChannel(context: Context) {
    runCatching {
        PushRegistrar.ensureChannels(context)
    }
}

/** A missing NotificationManager counts as "enabled", so no warning is shown. */
internal fun readOsNotificationsEnabled(nm: NotificationManager?): Boolean =
    nm == null || nm.areNotificationsEnabled()

/** Opens the per-app notification page; a launch failure leaves a manual path in [systemSettingsError]. */
internal fun openSystemNotificationSettings(systemSettingsError: MutableState<String?>, context: Context) {
    systemSettingsError.value = null
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    }
    runCatching { context.startActivity(intent) }
        .onFailure {
            systemSettingsError.value =
                "Couldn’t open system settings. Open Android Settings → Apps → Harborline → Notifications."
        }
}

/** Reloads every mirrored call setting from prefs, as after a reset. */
internal fun refreshFromPrefs(
    prefs: SettingsPrefs,
    knownStore: KnownCallersStore,
    lessData: MutableState<Boolean>,
    startCamera: MutableState<Boolean>,
    frontCam: MutableState<Boolean>,
    speakerVideo: MutableState<Boolean>,
    speakerAudio: MutableState<Boolean>,
    preferBt: MutableState<Boolean>,
    noise: MutableState<Boolean>,
    echo: MutableState<Boolean>,
    ringtone: MutableState<String>,
    callVibrate: MutableState<String>,
    silenceUnknown: MutableState<Boolean>,
    fullScreen: MutableState<Boolean>,
    endPower: MutableState<Boolean>,
    noProximity: MutableState<Boolean>,
    confirmCall: MutableState<Boolean>,
    hideDuration: MutableState<Boolean>,
    knownCount: MutableIntState,
) {
    lessData.value = prefs.lessDataForCalls
    startCamera.value = prefs.videoStartCameraOn
    frontCam.value = prefs.preferFrontCamera
    speakerVideo.value = prefs.preferSpeakerOnVideo
    speakerAudio.value = prefs.preferSpeakerOnAudio
    preferBt.value = prefs.preferBluetoothHeadset
    noise.value = prefs.noiseSuppressionDefault
    echo.value = prefs.echoCancellationDefault
    ringtone.value = prefs.callRingtone
    callVibrate.value = prefs.callVibrateMode
    silenceUnknown.value = prefs.silenceUnknownCallers
    fullScreen.value = prefs.callFullScreenPopup
    endPower.value = prefs.endCallWithPowerButton
    noProximity.value = prefs.disableProximitySensor
    confirmCall.value = prefs.confirmBeforeOutgoingCall
    hideDuration.value = prefs.hideCallDuration
    knownCount.intValue = knownStore.knownCount()
}
