/*
 * Renders a scrollable settings screen for incoming-call behaviour, background ringing
 * reliability, and voice and video call defaults, all backed by one SettingsPrefs instance. Each
 * preference is copied into Compose state once, and every toggle or dialog choice writes both that
 * state, which drives recomposition, and prefs, which persists the value. Ringtone, vibrate and
 * full-reset changes then call refreshChannel so PushRegistrar.ensureChannels runs against the
 * values just written. Four boolean flags open the ringtone, vibrate, reset and clear-known
 * dialogs drawn after the Scaffold, and a lifecycle observer re-reads the battery-optimization
 * status each time the screen resumes.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import android.os.Build
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.call.CallRingPlayer
import com.qualeno.messenger.call.IncomingCallPresentation
import com.qualeno.messenger.call.OemCallReliability
import com.qualeno.messenger.data.KnownCallersStore
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.push.PushRegistrar

/**
 * WhatsApp Business-style "Calls" settings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallVideoSettingsScreen(prefs: SettingsPrefs, onBack: () -> Unit) {
    val context = LocalContext.current
    // Both helpers are remembered so one instance lives for the whole time the screen is composed;
    // without remember, every recomposition would build a new player and store.
    val ringPlayer = remember { CallRingPlayer(context) }
    val knownStore = remember { KnownCallersStore(context) }
    // Keyed on Unit, so the effect starts once and its onDispose runs only when the screen leaves
    // composition, releasing the player that previews use.
    DisposableEffect(Unit) { onDispose { ringPlayer.release() } }

    // Any exception from channel setup is swallowed by runCatching, so a failure here never
    // crashes a dialog click or the reset flow; callers get no signal that it failed.
    fun refreshChannel() {
        runCatching {
            PushRegistrar.ensureChannels(context)
        }
    }
    // Business: Storage & data — call quality + camera
    var lessData by remember { mutableStateOf(prefs.lessDataForCalls) }
    var startCamera by remember { mutableStateOf(prefs.videoStartCameraOn) }
    var frontCam by remember { mutableStateOf(prefs.preferFrontCamera) }
    var speakerVideo by remember { mutableStateOf(prefs.preferSpeakerOnVideo) }
    var speakerAudio by remember { mutableStateOf(prefs.preferSpeakerOnAudio) }
    // Plus: extra signaling defaults
    var preferBt by remember { mutableStateOf(prefs.preferBluetoothHeadset) }
    var noise by remember { mutableStateOf(prefs.noiseSuppressionDefault) }
    var echo by remember { mutableStateOf(prefs.echoCancellationDefault) }
    // Business: incoming call UX + ringtone + known contacts
    var ringtone by remember { mutableStateOf(prefs.callRingtone) }
    var callVibrate by remember { mutableStateOf(prefs.callVibrateMode) }
    var silenceUnknown by remember { mutableStateOf(prefs.silenceUnknownCallers) }
    var fullScreen by remember { mutableStateOf(prefs.callFullScreenPopup) }
    // Plus: global calling options
    var endPower by remember { mutableStateOf(prefs.endCallWithPowerButton) }
    var noProximity by remember { mutableStateOf(prefs.disableProximitySensor) }
    var confirmCall by remember { mutableStateOf(prefs.confirmBeforeOutgoingCall) }
    var hideDuration by remember { mutableStateOf(prefs.hideCallDuration) }
    // Read once from the store at first composition; it changes only through refreshFromPrefs or
    // the clear-known dialog, which sets it to zero.
    var knownCount by remember { mutableIntStateOf(knownStore.knownCount()) }
    // These four flags control the dialogs rendered after the Scaffold; each dialog's dismiss,
    // close and confirm paths set its own flag back to false.
    var showRingtone by remember { mutableStateOf(false) }
    var showVibrate by remember { mutableStateOf(false) }
    var confirmReset by remember { mutableStateOf(false) }
    var confirmClearKnown by remember { mutableStateOf(false) }
    // Computed once when the screen first composes and kept for its lifetime, unlike the
    // full-screen row further down, which calls the same check on every composition.
    val fullScreenAllowed = remember { IncomingCallPresentation.canUseFullScreenIntent(context) }
    // Re-reads every mirrored preference plus the known-caller count after prefs have been changed
    // in bulk, so the toggles show the restored values instead of the stale ones held in state.
    fun refreshFromPrefs() {
        lessData = prefs.lessDataForCalls
        startCamera = prefs.videoStartCameraOn
        frontCam = prefs.preferFrontCamera
        speakerVideo = prefs.preferSpeakerOnVideo
        speakerAudio = prefs.preferSpeakerOnAudio
        preferBt = prefs.preferBluetoothHeadset
        noise = prefs.noiseSuppressionDefault
        echo = prefs.echoCancellationDefault
        ringtone = prefs.callRingtone
        callVibrate = prefs.callVibrateMode
        silenceUnknown = prefs.silenceUnknownCallers
        fullScreen = prefs.callFullScreenPopup
        endPower = prefs.endCallWithPowerButton
        noProximity = prefs.disableProximitySensor
        confirmCall = prefs.confirmBeforeOutgoingCall
        hideDuration = prefs.hideCallDuration
        knownCount = knownStore.knownCount()
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("Calls & video") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { confirmReset = true }) {
                        // Only raises the confirmation flag; nothing is reset until the dialog's
                        // Reset button is pressed.
                        Icon(Icons.Filled.Refresh, "Reset call settings")
                    }
                },
            )
        },
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState())) {
            SettingsSectionLabel("Incoming calls")
            SettingsValueRow(
                "Ringtone",
                ringtone,
                "Business-style call tone for voice and video",
            ) { showRingtone = true }
            SettingsNavRow(
                "Preview ringtone",
                "Play current tone briefly",
            ) {
                // A preview is skipped for the Silent choice, so with ringtone = "Silent" this row
                // does nothing when tapped.
                if (ringtone != "Silent") {
                    ringPlayer.previewRingtone(ringtone)
                }
            }
            SettingsValueRow(
                "Vibrate",
                callVibrate,
                "When a call comes in",
            ) { showVibrate = true }
            // The subtitle embeds the live count, so with three stored callers it ends in "(3
            // known)" and updates when knownCount changes.
            SettingsToggleRow(
                "Silence unknown callers",
                "No ringtone for people you have not messaged or called. " +
                    "Notification still shows. ($knownCount known)",
                silenceUnknown,
            ) {
                // Writing the state first redraws the switch at once; the prefs write persists the
                // choice for code that reads it later.
                silenceUnknown = it
                prefs.silenceUnknownCallers = it
            }
            // Only opens a confirmation dialog; the store is cleared there, not here.
            SettingsNavRow(
                "Clear known callers list",
                "Resets silence-unknown memory (not phone Contacts)",
            ) { confirmClearKnown = true }
            SettingsToggleRow(
                "Full-screen incoming call",
                if (!fullScreenAllowed) {
                    "System blocked full-screen intents — heads-up only until permission is granted"
                } else {
                    "Lock-screen / full-screen popup when allowed (Business-like)"
                },
                fullScreen,
            ) {
                fullScreen = it
                prefs.callFullScreenPopup = it
            }
            // This extra row appears only while the remembered check said full-screen intents are
            // not allowed.
            if (!fullScreenAllowed) {
                SettingsNavRow(
                    "Allow full-screen calls",
                    "Open system setting (API 34+) — OEM may still limit",
                ) {
                    IncomingCallPresentation.openFullScreenIntentSettings(context)
                }
            }
            SettingsSectionLabel("Ring when app is closed (OEM)")
            // This is remembered at this position inside the Column. It is read once at first
            // composition, right after the app-details screen is launched from the row below, and
            // again whenever the screen resumes.
            var ignoringBattery by remember {
                mutableStateOf(OemCallReliability.isIgnoringBatteryOptimizations(context))
            }
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on the lifecycle owner, so if the owner changes the old observer is removed
            // and a new one added; onDispose removes it when the screen leaves composition.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) {
                        ignoringBattery = OemCallReliability.isIgnoringBatteryOptimizations(context)
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            // The subtitle switches between a fixed text when the app already ignores battery
            // optimizations and a text supplied by OemCallReliability otherwise.
            SettingsNavRow(
                "Unrestricted battery",
                if (ignoringBattery) {
                    "Unrestricted · better killed-app ring"
                } else {
                    OemCallReliability.batteryRowSubtitle(context)
                },
            ) {
                OemCallReliability.openAppDetails(context)
                ignoringBattery = OemCallReliability.isIgnoringBatteryOptimizations(context)
            }
            // The subtitle depends on a manufacturer check; the click always opens the
            // notification settings, whatever that check returns.
            SettingsNavRow(
                "Notifications (lock screen)",
                if (OemCallReliability.isSamsung()) {
                    "Samsung: allow notifications + lock screen"
                } else {
                    "Required for heads-up / FSI when app is closed"
                },
            ) { OemCallReliability.openNotificationSettings(context) }
            // On API 34 and above the row always shows; below that it shows only when full-screen
            // intents are blocked. For example, on API 33 with permission allowed the row is
            // hidden, while on API 33 with it blocked the row shows with the Blocked subtitle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                !IncomingCallPresentation.canUseFullScreenIntent(context)
            ) {
                SettingsNavRow(
                    "Full-screen intents",
                    if (IncomingCallPresentation.canUseFullScreenIntent(context)) {
                        "Allowed · lock-screen Answer/Decline"
                    } else {
                        "Blocked — tap to allow (API 34+). OEM may still limit"
                    },
                ) { IncomingCallPresentation.openFullScreenIntentSettings(context) }
            }
            // These two rows exist only when the device-family check returns true; other devices
            // never see them.
            if (OemCallReliability.isXiaomiFamily()) {
                SettingsNavRow(
                    "Autostart (Xiaomi)",
                    "On — otherwise killed-app FCM may never run",
                ) { OemCallReliability.openAutostartSettings(context) }
                SettingsNavRow(
                    "Display pop-up windows",
                    "Xiaomi: allow overlays so incoming UI can appear",
                ) { OemCallReliability.openPopupSettings(context) }
            }
            SettingsNavRow(
                "App info / other OEM menus",
                OemCallReliability.oemBackgroundTip(),
            ) {
                OemCallReliability.openAppDetails(context)
            }
            // softHonesty may return null; in that case the generic steps text from
            // incomingStepsCopy is shown instead.
            Text(
                OemCallReliability.softHonesty(context)
                    ?: OemCallReliability.incomingStepsCopy(),
                Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            SettingsNavRow(
                "System call notifications",
                "Channel sound · importance · DND",
            ) {
                // The local refreshChannel function is passed by reference, so channels are set up
                // before the system screen for the channel opens.
                openCallNotificationSettings(prefs, ::refreshChannel, context)
            }

            SettingsDivider()
            SettingsSectionLabel("Voice and video calls")
            // Like every toggle below, the lambda updates state and then prefs, keeping the switch
            // and the stored value in step.
            SettingsToggleRow(
                "Use less data for calls",
                "Lower video quality · camera starts off (Business Storage & data twin)",
                lessData,
            ) { lessData = it; prefs.lessDataForCalls = it }
            // The subtitle is fixed text; this handler writes only videoStartCameraOn and does not
            // read lessData.
            SettingsToggleRow(
                "Start video with camera on",
                "When less data is off",
                startCamera,
            ) { startCamera = it; prefs.videoStartCameraOn = it }
            // The subtitle follows the switch: true shows the front-camera text, false the
            // rear-camera text.
            SettingsToggleRow(
                "Use front camera",
                if (frontCam) "Front camera when joining" else "Rear camera when joining",
                frontCam,
            ) { frontCam = it; prefs.preferFrontCamera = it }
            SettingsToggleRow(
                "Speaker for video calls",
                "Loudspeaker by default on video",
                speakerVideo,
            ) { speakerVideo = it; prefs.preferSpeakerOnVideo = it }
            SettingsToggleRow(
                "Speaker for voice calls",
                "Off = earpiece · On = loudspeaker",
                speakerAudio,
            ) { speakerAudio = it; prefs.preferSpeakerOnAudio = it }
            SettingsToggleRow(
                "Noise cancellation",
                "Reduce background noise (best-effort)",
                noise,
            ) { noise = it; prefs.noiseSuppressionDefault = it }
            SettingsToggleRow(
                "Echo cancellation",
                "Reduce echo on speaker (best-effort)",
                echo,
            ) { echo = it; prefs.echoCancellationDefault = it }

            SettingsDivider()
            SettingsSectionLabel("Plus extras")
            // Stored as a single boolean; the subtitle describes a routing order that this screen
            // itself does not apply.
            SettingsToggleRow(
                "Prefer Bluetooth headset",
                "BT → wired → speaker / earpiece when available",
                preferBt,
            ) { preferBt = it; prefs.preferBluetoothHeadset = it }
            SettingsToggleRow(
                "Confirm before calling",
                "Ask before placing voice or video call",
                confirmCall,
            ) { confirmCall = it; prefs.confirmBeforeOutgoingCall = it }
            SettingsToggleRow(
                "Hide call duration",
                "Do not show live timer during connected calls",
                hideDuration,
            ) { hideDuration = it; prefs.hideCallDuration = it }
            SettingsToggleRow(
                "End call with power button",
                "Press power during an active call to hang up",
                endPower,
            ) { endPower = it; prefs.endCallWithPowerButton = it }
            SettingsToggleRow(
                "Disable proximity sensor",
                "Keep screen awake near your ear — OEM may still dim",
                noProximity,
            ) { noProximity = it; prefs.disableProximitySensor = it }

            SettingsDivider()
            // A static footer with no state; it describes the features shown above and sits after
            // the last divider.
            Text(
                "QualeNo Calls & video — inspired by WhatsApp Business + Plus. " +
                    "Not Meta / WhatsApp Business Cloud. " +
                    "Background blur & beauty filters: Missing. " +
                    "Silence unknown uses QualeNo chat/call history — not phone Contacts sync.",
                Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    // The stored value is the raw key from this list, while CallRingtonePresets.label supplies the
    // text shown on each button.
    if (showRingtone) {
        val choices = listOf(
            "Default",
            "Silent",
            "Classic",
            "Digital",
            "Bright",
        )
        AlertDialog(
            onDismissRequest = { showRingtone = false },
            title = { Text("Ringtone") },
            text = {
                Column {
                    for (c in choices) {
                        // Order matters: state and prefs are written before refreshChannel, so the
                        // channel set-up reads the new ringtone, and the preview then plays the
                        // chosen key unless it is Silent.
                        TextButton(
                            onClick = {
                                ringtone = c
                                prefs.callRingtone = c
                                refreshChannel()
                                if (c != "Silent") {
                                    ringPlayer.previewRingtone(c)
                                }
                                showRingtone = false
                            },
                        ) {
                            // The check mark compares each key with the current state, so after
                            // choosing "Classic" only that button gets the " ✓" suffix once the
                            // dialog is reopened.
                            val suffix = if (c == ringtone) " ✓" else ""
                            Text(CallRingtonePresets.label(c) + suffix)
                        }
                    }
                }
            },
            confirmButton = { TextButton({ showRingtone = false }) { Text("Close") } },
        )
    }
    // Same flow as the ringtone dialog but with no preview; labels come from
    // CallVibrationPresets.label while prefs store the raw key.
    if (showVibrate) {
        val choices = listOf(
            "Default",
            "Short",
            "Long",
            "Off",
        )
        AlertDialog(
            onDismissRequest = { showVibrate = false },
            title = { Text("Vibrate") },
            text = {
                Column {
                    for (c in choices) {
                        // The pref is written before refreshChannel so the channel set-up sees the
                        // new vibrate mode.
                        TextButton(
                            onClick = {
                                callVibrate = c
                                prefs.callVibrateMode = c
                                refreshChannel()
                                showVibrate = false
                            },
                        ) {
                            val suffix = if (c == callVibrate) " ✓" else ""
                            Text(CallVibrationPresets.label(c) + suffix)
                        }
                    }
                }
            },
            confirmButton = { TextButton({ showVibrate = false }) { Text("Close") } },
        )
    }
    if (confirmReset) {
        // The confirm steps run in order: prefs reset, known callers cleared, state re-read,
        // channels refreshed. refreshFromPrefs must follow both the reset and the clear so
        // knownCount and the toggles show the new values, and refreshChannel runs last so it reads
        // the restored ringtone and vibrate settings.
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text("Reset call settings?") },
            text = {
                Text(
                    "Ring/vibrate, unknown caller filter, FSI, proximity, and camera defaults " +
                        "return to Business/Plus-style defaults. Known callers list cleared.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    prefs.resetCallVideoDefaults()
                    knownStore.clearAll()
                    refreshFromPrefs()
                    refreshChannel()
                    confirmReset = false
                    android.widget.Toast.makeText(
                        context,
                        "Call settings reset to defaults",
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                }) { Text("Reset") }
            },
            dismissButton = { TextButton({ confirmReset = false }) { Text("Cancel") } },
        )
    }
    if (confirmClearKnown) {
        // Clearing sets knownCount to zero directly instead of querying the store again, so the
        // subtitle of the silence-unknown row reads "(0 known)" right away.
        AlertDialog(
            onDismissRequest = { confirmClearKnown = false },
            title = { Text("Clear known callers?") },
            text = {
                Text(
                    "Next unknown callers may ring until you chat or place an outgoing call again.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    knownStore.clearAll()
                    knownCount = 0
                    confirmClearKnown = false
                }) { Text("Clear") }
            },
            dismissButton = { TextButton({ confirmClearKnown = false }) { Text("Cancel") } },
        )
    }
}

/**
 * Opens the system settings of the call channel the current ringtone and vibrate choice use (sound,
 * importance, DND); [refreshChannel] makes sure that channel exists first. Below API 26 there are no
 * channels, so the app's notification settings open instead.
 */
private fun openCallNotificationSettings(prefs: SettingsPrefs, refreshChannel: () -> Unit, context: Context) {
    refreshChannel()
    val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        android.content.Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
            .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
            .putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, PushRegistrar.callChannelIdFor(prefs))
    } else {
        android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(android.net.Uri.fromParts("package", context.packageName, null))
    }
    // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that may not be an Activity, and
    // runCatching swallows a failed launch, for example when no activity handles the intent, so
    // the row then does nothing.
    runCatching { context.startActivity(intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
