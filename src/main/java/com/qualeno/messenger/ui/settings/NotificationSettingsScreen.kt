/*
 * Renders the notification settings page as one composable. Each toggle or value row copies its
 * new value into remembered Compose state and writes it straight through to SettingsPrefs.
 * Tone-related changes then call PushRegistrar.applyTonePrefs so the notification channels pick
 * them up. A second strand manages muted keywords through a MuteKeywordStore: local helpers load,
 * add, remove, clear and enable the list, each setting a busy flag and an action label and then
 * either clearing or filling a shared error, retry and soft-warning group that
 * retryMuteKeywordAction later replays. The keyword editor and the tone picker are dialogs drawn
 * after the Scaffold, shown when muteKeywordEditor is true or tonePicker is non-null.
 */
package com.qualeno.messenger.ui.settings

import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.call.OemCallReliability
import com.qualeno.messenger.data.MuteKeywordStore
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.push.PushRegistrar

/**
 * TopAppBar is an experimental Material3 API, hence the opt-in. prefs is both the initial source
 * and the write target for every simple setting, and onBack is wired only to the top bar's back
 * arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationSettingsScreen(prefs: SettingsPrefs, onBack: () -> Unit) {
    // Used for the keyword store, for the channel update in PushRegistrar, for starting the system
    // settings activity and for the battery checks in OemCallReliability.
    val context = LocalContext.current
    // Each of these is seeded from prefs once, when the screen enters composition. remember has no
    // keys, so a change to prefs made elsewhere is not seen until the screen is recreated. Every
    // handler below writes both the state and prefs to keep them in step.
    var conversationTones by remember { mutableStateOf(prefs.conversationTones) }
    var reminders by remember { mutableStateOf(prefs.reminders) }
    var highPriorityMessages by remember { mutableStateOf(prefs.highPriorityMessages) }
    var reactionNotifications by remember { mutableStateOf(prefs.reactionNotifications) }
    var highPriorityStatus by remember { mutableStateOf(prefs.highPriorityStatus) }
    var statusReactions by remember { mutableStateOf(prefs.statusReactions) }
    var messageTone by remember { mutableStateOf(prefs.messageTone) }
    var callRingtone by remember { mutableStateOf(prefs.callRingtone) }
    var vibrateMode by remember { mutableStateOf(prefs.vibrateMode) }
    var showNotificationPreview by remember { mutableStateOf(prefs.showNotificationPreview) }
    // Null hides the picker. The values "msg", "call" and "vibrate" choose which setting the
    // picker edits and which option list it shows.
    var tonePicker by remember { mutableStateOf<String?>(null) }
    // channelsBusy and channelsSoftWarning are owned by applyTonePrefsSafe. systemSettingsError is
    // owned by openSystemNotificationSettings.
    var channelsBusy by remember { mutableStateOf(false) }
    var channelsSoftWarning by remember { mutableStateOf<String?>(null) }
    var systemSettingsError by remember { mutableStateOf<String?>(null) }
    // Remembered so a single store instance survives recomposition. The list and the enabled flag
    // below are read from it once for the first frame and re-read by refreshMuteKeywords.
    val muteStore = remember { MuteKeywordStore(context) }
    var muteKeywords by remember { mutableStateOf(muteStore.list()) }
    var muteKeywordsEnabled by remember { mutableStateOf(muteStore.enabled) }
    var muteKeywordEditor by remember { mutableStateOf(false) }
    var muteKeywordDraft by remember { mutableStateOf("") }
    var muteKeywordError by remember { mutableStateOf<String?>(null) }
    // This block is the shared status of the keyword operations. muteKeywordsBusyAction and
    // muteKeywordRetry each hold one of "load", "add", "remove", "clear" or "toggle".
    // muteKeywordRetryPayload holds the string argument needed to repeat the failed call.
    var muteKeywordsBusy by remember { mutableStateOf(false) }
    var muteKeywordsBusyAction by remember { mutableStateOf<String?>(null) }
    var muteKeywordRetry by remember { mutableStateOf<String?>(null) }
    var muteKeywordRetryPayload by remember { mutableStateOf<String?>(null) }
    var muteKeywordSoftWarning by remember { mutableStateOf<String?>(null) }
    // Not remembered, so it is fetched again on every recomposition. The type allows null, which
    // the code below handles.
    val notifManager = context.getSystemService(NotificationManager::class.java)

    // A missing NotificationManager is treated as "enabled" so no warning is shown.
    fun readOsNotificationsEnabled(nm: NotificationManager?): Boolean =
        nm == null || nm.areNotificationsEnabled()

    var osNotificationsEnabled by remember {
        mutableStateOf(readOsNotificationsEnabled(notifManager))
    }

    // Runs synchronously in the calling click handler. Callers have already written prefs before
    // calling it, which is why the failure text says the preference was saved. Clearing the
    // warning first means a successful Retry removes an old warning, and the runCatching keeps an
    // exception from the channel rebuild from escaping the click handler.
    fun applyTonePrefsSafe() {
        channelsBusy = true
        channelsSoftWarning = null
        runCatching {
            PushRegistrar.applyTonePrefs(context, prefs)
        }.onFailure {
            channelsSoftWarning =
                "Preference saved, but notification channels didn’t update. Try again or open system settings."
        }
        channelsBusy = false
    }

    // The EXTRA_APP_PACKAGE extra points the system screen at this app's own notification page.
    // startActivity throws ActivityNotFoundException when no activity handles the action, and that
    // case becomes the inline error with a Dismiss button instead of an exception.
    fun openSystemNotificationSettings() {
        systemSettingsError = null
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        }
        runCatching { context.startActivity(intent) }
            .onFailure {
                systemSettingsError =
                    "Couldn’t open system settings. Open Android Settings → Apps → Harborline → Notifications."
            }
    }

    // Reloads both the list and the enabled flag from the store. If list() throws, muteKeywords
    // keeps whatever was loaded before, so the editor still shows the old entries with a note
    // about them. On success the whole error, retry and warning group is cleared.
    fun refreshMuteKeywords() {
        muteKeywordsBusy = true
        muteKeywordsBusyAction = "load"
        runCatching {
            muteKeywords = muteStore.list()
            muteKeywordsEnabled = muteStore.enabled
        }.onFailure {
            muteKeywordError = "Couldn’t load muted keywords. Try again."
            muteKeywordRetry = "load"
            // Example: with three keywords already loaded, a failed reload shows "Showing 3
            // previously loaded". With none loaded there is nothing to describe, so no warning is
            // shown.
            muteKeywordSoftWarning = if (muteKeywords.isNotEmpty()) {
                "Showing ${muteKeywords.size} previously loaded"
            } else {
                null
            }
        }.onSuccess {
            muteKeywordError = null
            muteKeywordRetry = null
            muteKeywordRetryPayload = null
            muteKeywordSoftWarning = null
        }
        muteKeywordsBusy = false
        muteKeywordsBusyAction = null
    }

    // With no argument it adds the current draft. retryMuteKeywordAction passes the saved payload
    // instead, so a retry re-submits the exact keyword that failed even after the field was
    // edited.
    fun tryAddMuteKeyword(word: String? = null) {
        val keyword = word ?: muteKeywordDraft
        muteKeywordsBusy = true
        muteKeywordsBusyAction = "add"
        muteKeywordError = null
        muteKeywordSoftWarning = null
        // onFailure and onSuccess are inline, so each `return` inside them leaves
        // tryAddMuteKeyword itself and skips the trailing lines. That is why the busy reset is
        // repeated before every return.
        runCatching { muteStore.add(keyword) }
            .onFailure {
                muteKeywordError = "Couldn’t save keyword. Try again."
                muteKeywordRetry = "add"
                muteKeywordRetryPayload = keyword
                // "List unchanged" is only worth saying when there is a visible list.
                muteKeywordSoftWarning = if (muteKeywords.isNotEmpty()) {
                    "List unchanged"
                } else {
                    null
                }
                muteKeywordsBusy = false
                muteKeywordsBusyAction = null
                return
            }
            .onSuccess { added ->
                if (!added) {
                    muteKeywordError = when {
                        MuteKeywordStore.normalize(keyword).length < 2 ->
                            "Use at least 2 characters"
                        muteKeywords.size >= 20 ->
                            "Limit is 20 keywords"
                        else -> "Could not add keyword. Try a different word."
                    }
                    // A refused add is recorded as retryable with the same keyword, so Retry
                    // re-submits it unchanged.
                    muteKeywordRetry = "add"
                    muteKeywordRetryPayload = keyword
                    muteKeywordSoftWarning = if (muteKeywords.isNotEmpty()) {
                        "List unchanged"
                    } else {
                        null
                    }
                    muteKeywordsBusy = false
                    muteKeywordsBusyAction = null
                    return
                }
                // On success the field is emptied. The list is then reloaded from the store rather
                // than appended to locally, so what is shown matches what the store holds.
                muteKeywordDraft = ""
                muteKeywordError = null
                muteKeywordRetry = null
                muteKeywordRetryPayload = null
                muteKeywordSoftWarning = null
                refreshMuteKeywords()
            }
        // Reached only on the success path, where refreshMuteKeywords has already reset these two
        // values.
        muteKeywordsBusy = false
        muteKeywordsBusyAction = null
    }

    // Keeps a snapshot of the list. remove() and the re-read of the list share one runCatching, so
    // a throw from either restores the snapshot and the row stays on screen.
    fun tryRemoveMuteKeyword(word: String) {
        val previous = muteKeywords
        muteKeywordsBusy = true
        muteKeywordsBusyAction = "remove"
        muteKeywordError = null
        runCatching {
            muteStore.remove(word)
            muteKeywords = muteStore.list()
        }.onFailure {
            muteKeywords = previous
            muteKeywordError = "Couldn’t remove “$word”. Try again."
            muteKeywordRetry = "remove"
            muteKeywordRetryPayload = word
            // The removed word is still listed, so the warning says it is still in effect.
            muteKeywordSoftWarning = "Still muted — tap Retry"
        }.onSuccess {
            muteKeywordRetry = null
            muteKeywordRetryPayload = null
            muteKeywordSoftWarning = null
        }
        muteKeywordsBusy = false
        muteKeywordsBusyAction = null
    }

    // The local list is emptied only after clear() returns. A throw leaves the snapshot in place.
    fun tryClearMuteKeywords() {
        val previous = muteKeywords
        muteKeywordsBusy = true
        muteKeywordsBusyAction = "clear"
        muteKeywordError = null
        runCatching {
            muteStore.clear()
            muteKeywords = emptyList()
        }.onFailure {
            muteKeywords = previous
            muteKeywordError = "Couldn’t clear keywords. Try again."
            muteKeywordRetry = "clear"
            // Clearing takes no argument, so no payload is kept for the retry.
            muteKeywordRetryPayload = null
            // Example: a snapshot of 1 gives "Still showing 1 keyword", and 3 gives "Still showing
            // 3 keywords".
            muteKeywordSoftWarning =
                "Still showing ${previous.size} keyword${if (previous.size == 1) "" else "s"}"
        }.onSuccess {
            muteKeywordRetry = null
            muteKeywordRetryPayload = null
            muteKeywordSoftWarning = null
        }
        muteKeywordsBusy = false
        muteKeywordsBusyAction = null
    }

    // Updates optimistically: the switch flips at once, before the store write, and flips back if
    // writing enabled throws.
    fun trySetMuteKeywordsEnabled(value: Boolean) {
        val previous = muteKeywordsEnabled
        muteKeywordsBusy = true
        muteKeywordsBusyAction = "toggle"
        muteKeywordError = null
        muteKeywordsEnabled = value
        runCatching {
            muteStore.enabled = value
        }.onFailure {
            muteKeywordsEnabled = previous
            muteKeywordError = "Couldn’t update Apply muted keywords. Try again."
            muteKeywordRetry = "toggle"
            // The payload is a String, so the boolean is encoded as "1" or "0". Retry turns "1"
            // back into true and any other value into false.
            muteKeywordRetryPayload = if (value) "1" else "0"
            // Describes the state still in force after the revert. For example, if previous was
            // true and disabling failed, it says "Still applying keywords".
            muteKeywordSoftWarning = if (previous) "Still applying keywords" else "Still paused"
        }.onSuccess {
            muteKeywordRetry = null
            muteKeywordRetryPayload = null
            muteKeywordSoftWarning = null
        }
        muteKeywordsBusy = false
        muteKeywordsBusyAction = null
    }

    // Repeats the last failed keyword operation; anything unknown falls back to a reload.
    fun retryMuteKeywordAction() {
        // A "remove" entry without a payload does nothing. An "add" with a null payload falls back
        // to the current draft inside tryAddMuteKeyword.
        when (muteKeywordRetry) {
            "remove" -> muteKeywordRetryPayload?.let { tryRemoveMuteKeyword(it) }
            "toggle" -> trySetMuteKeywordsEnabled(muteKeywordRetryPayload == "1")
            "add" -> tryAddMuteKeyword(muteKeywordRetryPayload)
            "load" -> refreshMuteKeywords()
            "clear" -> tryClearMuteKeywords()
            else -> refreshMuteKeywords()
        }
    }

    // A top bar with a back arrow over one vertically scrolling column. The two dialogs are
    // composed after the Scaffold, so they draw above it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Notifications") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
        ) {
            Text(
                "Mute a chat (timed) from the chat list. Custom notifications (tone / vibrate / preview) are per-chat and local. Muted keywords hide matching push previews on this device.",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The progress row is tied only to channelsBusy, which applyTonePrefsSafe sets and
            // clears.
            if (channelsBusy) {
                Row(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    Text(
                        "Updating notification channels…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The channel warning stays until it is dismissed or a retry succeeds. Retry re-runs
            // the channel update with whatever prefs now hold.
            channelsSoftWarning?.let { warning ->
                Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                    Text(
                        warning,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The Dismiss and Retry buttons are hidden while an update is marked busy.
                    if (!channelsBusy) {
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            TextButton(onClick = { channelsSoftWarning = null }) { Text("Dismiss") }
                            TextButton(
                                onClick = {
                                    applyTonePrefsSafe()
                                },
                            ) { Text("Retry") }
                        }
                    }
                }
            }
            // Shown only after startActivity has failed. Dismiss just hides it, and the next open
            // attempt clears it again.
            systemSettingsError?.let { err ->
                Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                    Text(
                        err,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    TextButton(onClick = { systemSettingsError = null }) { Text("Dismiss") }
                }
            }
            // This banner and its actions appear only when the OS reports notifications disabled
            // for the app.
            if (!osNotificationsEnabled) {
                Text(
                    "Notifications are turned off for this app in system settings. Alerts will not appear until you enable them.",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
                SettingsNavRow(
                    "Open system settings",
                    "Enable notifications for Harborline",
                    icon = Icons.Default.Notifications,
                ) { openSystemNotificationSettings() }
                // Asks the manager again directly. When notifManager is null the state is left as
                // it was; with the initial read treating null as enabled, the banner would not be
                // showing in that case anyway.
                TextButton(
                    onClick = {
                        notifManager?.let {
                            osNotificationsEnabled = it.areNotificationsEnabled()
                        }
                    },
                    modifier = Modifier.padding(horizontal = 12.dp),
                ) { Text("I enabled notifications") }
                SettingsDivider()
            }
            SettingsSectionLabel("When app is closed")
            Text(
                "Message and call alerts need notifications On, unrestricted battery, and (Xiaomi) Autostart. Not WhatsApp / Dual GO.",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Remembered at this position inside the Column, so it is read once when the screen
            // enters composition and then only when the row or Re-check is tapped.
            var batteryOk by remember {
                mutableStateOf(OemCallReliability.isIgnoringBatteryOptimizations(context))
            }
            // The subtitle is recomputed from OemCallReliability on every recomposition. The click
            // only re-reads the battery state.
            SettingsNavRow(
                "Battery (killed-app ring)",
                OemCallReliability.batteryRowSubtitle(context),
                icon = Icons.Default.Notifications,
            ) {
                batteryOk = OemCallReliability.isIgnoringBatteryOptimizations(context)
            }
            // This row is added only when OemCallReliability's device-family check returns true.
            if (OemCallReliability.isXiaomiFamily()) {
                SettingsNavRow(
                    "Autostart (Xiaomi)",
                    "Required so FCM can wake Harborline when swiped away",
                    icon = Icons.Default.Notifications,
                    onClick = {},
                )
            }
            SettingsNavRow(
                "OEM checklist",
                OemCallReliability.oemBackgroundTip(),
                icon = Icons.Default.Notifications,
            ) { }
            // Re-reads both checks. Through readOsNotificationsEnabled, a null manager counts as
            // enabled. The label gains "(all set)" only when both checks are true.
            TextButton(
                onClick = {
                    batteryOk = OemCallReliability.isIgnoringBatteryOptimizations(context)
                    osNotificationsEnabled = readOsNotificationsEnabled(notifManager)
                },
                modifier = Modifier.padding(horizontal = 12.dp),
            ) { Text(if (batteryOk && osNotificationsEnabled) "Re-check (all set)" else "Re-check") }
            SettingsDivider()

            SettingsSectionLabel("Messages")
            // A tone change writes state and prefs, then rebuilds the channels.
            SettingsToggleRow(
                "Conversation tones",
                "Play sounds for incoming messages",
                conversationTones,
            ) {
                conversationTones = it
                prefs.conversationTones = it
                applyTonePrefsSafe()
            }
            // Reminders are only stored in prefs. No channel rebuild follows.
            SettingsToggleRow(
                "Reminders",
                "Get reminded of unread messages",
                reminders,
            ) {
                reminders = it
                prefs.reminders = it
            }
            // Both value rows open the shared picker. The kind string set here decides which
            // option list it offers and which setting it saves.
            SettingsValueRow("Notification tone", messageTone) { tonePicker = "msg" }
            SettingsValueRow("Vibrate", vibrateMode) { tonePicker = "vibrate" }
            // Stored in prefs only. It does not trigger a channel update.
            SettingsToggleRow(
                "Show preview",
                "Display message text in notifications and on the lock screen",
                showNotificationPreview,
            ) {
                showNotificationPreview = it
                prefs.showNotificationPreview = it
            }
            // Per its subtitle this recreates the message channel, which is why it goes through
            // applyTonePrefsSafe.
            SettingsToggleRow(
                "High priority notifications",
                "Heads-up alerts (recreates the message channel — FCM delivery unchanged)",
                highPriorityMessages,
            ) {
                highPriorityMessages = it
                prefs.highPriorityMessages = it
                applyTonePrefsSafe()
            }
            // Stored in prefs only. The null argument leaves this row without a subtitle.
            SettingsToggleRow(
                "Reaction notifications",
                null,
                reactionNotifications,
            ) {
                reactionNotifications = it
                prefs.reactionNotifications = it
            }
            SettingsDivider()
            SettingsSectionLabel("Mute keywords")
            // Example subtitles: an empty list gives the hint text, 1 paused keyword gives "1
            // keyword · paused", and 4 active keywords give "4 keywords · on · device only".
            SettingsNavRow(
                "Muted keywords",
                when {
                    muteKeywords.isEmpty() -> "Hide alerts whose preview contains a word"
                    !muteKeywordsEnabled ->
                        "${muteKeywords.size} keyword${if (muteKeywords.size == 1) "" else "s"} · paused"
                    else ->
                        "${muteKeywords.size} keyword${if (muteKeywords.size == 1) "" else "s"} · on · device only"
                },
            ) {
                // Opening the editor starts with an empty draft and a clear status, then reloads
                // from the store so the dialog shows the current list.
                muteKeywordDraft = ""
                muteKeywordError = null
                muteKeywordRetry = null
                muteKeywordRetryPayload = null
                muteKeywordSoftWarning = null
                muteKeywordEditor = true
                refreshMuteKeywords()
            }
            // The toggle appears only when there is at least one keyword, matching the switch
            // inside the editor.
            if (muteKeywords.isNotEmpty()) {
                SettingsToggleRow(
                    "Apply muted keywords",
                    if (muteKeywordsEnabled) "On — matching push previews are hidden"
                    else "Off — keywords kept but not applied",
                    muteKeywordsEnabled,
                ) { trySetMuteKeywordsEnabled(it) }
            }
            Text(
                "Keyword mutes only work when the push includes preview text. Timed Mute (8h / 1 week / Always) silences a whole chat and syncs to the server.",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            SettingsDivider()

            SettingsSectionLabel("Per-chat")
            Text(
                "Long-press a chat → Mute notifications (8h / 1 day / 7 days / always) or Custom notifications (tone / vibrate / preview). In a chat: ⋮ → same options. Mute schedule syncs to the server; custom prefs stay on this device.",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            SettingsDivider()

            SettingsSectionLabel("Calls")
            // Uses the "call" kind, so the picker offers the tone list and writes callRingtone.
            SettingsValueRow("Ringtone", callRingtone) { tonePicker = "call" }
            SettingsDivider()

            SettingsSectionLabel("Status")
            // Both status toggles are stored in prefs only. Neither triggers a channel update.
            SettingsToggleRow("High priority notifications", null, highPriorityStatus) {
                highPriorityStatus = it
                prefs.highPriorityStatus = it
            }
            SettingsToggleRow("Reactions", null, statusReactions) {
                statusReactions = it
                prefs.statusReactions = it
            }
            SettingsDivider()
            SettingsSectionLabel("System")
            // Same helper as the banner row, so a failure here also shows systemSettingsError.
            SettingsNavRow(
                "Android notification settings",
                "Channels, sound, and interruption filters",
                icon = Icons.Default.Notifications,
            ) { openSystemNotificationSettings() }
        }
    }

    if (muteKeywordEditor) {
        // Tapping outside or pressing back is ignored while an operation is marked busy, and the
        // Done button below follows the same rule.
        AlertDialog(
            onDismissRequest = {
                if (!muteKeywordsBusy) muteKeywordEditor = false
            },
            title = { Text("Muted keywords") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Notifications whose title or preview contain any of these words are hidden on this device. Does not change Mute schedule or Custom notifications.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The label comes from the action that set the busy flag. Any value not listed
                    // falls back to a generic label.
                    if (muteKeywordsBusy) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            CircularProgressIndicator(
                                Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                            )
                            Text(
                                text = when (muteKeywordsBusyAction) {
                                    "load" -> "Loading muted keywords…"
                                    "toggle" -> "Updating Apply muted keywords…"
                                    "add" -> "Saving keyword…"
                                    "remove" -> "Removing keyword…"
                                    "clear" -> "Clearing keywords…"
                                    else -> "Updating muted keywords…"
                                },
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // The switch has the same condition and handler as the toggle row on the main
                    // page, and it is disabled while busy.
                    if (muteKeywords.isNotEmpty()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text("Apply keywords", style = MaterialTheme.typography.bodyMedium)
                                Text(
                                    if (muteKeywordsEnabled) "Filtering is on" else "Paused — list kept",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            Switch(
                                checked = muteKeywordsEnabled,
                                onCheckedChange = { trySetMuteKeywordsEnabled(it) },
                                enabled = !muteKeywordsBusy,
                            )
                        }
                    }
                    // Typing clears the error and the retry key, so the Retry button disappears,
                    // but the payload is kept. The keyboard Done action calls tryAddMuteKeyword()
                    // with the draft.
                    OutlinedTextField(
                        value = muteKeywordDraft,
                        onValueChange = {
                            muteKeywordDraft = it
                            muteKeywordError = null
                            muteKeywordRetry = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Add keyword") },
                        supportingText = {
                            Text(
                                if (muteKeywordDraft.isBlank()) "${muteKeywords.size} of 20 keywords"
                                else "${muteKeywords.size} of 20 keywords · press Done to add",
                            )
                        },
                        singleLine = true,
                        enabled = !muteKeywordsBusy,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            tryAddMuteKeyword()
                        }),
                    )
                    // The soft warning is only drawn inside this block, so dismissing the error or
                    // typing in the field also hides it.
                    muteKeywordError?.let { err ->
                        Column {
                            Text(
                                err,
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            if (!muteKeywordSoftWarning.isNullOrBlank()) {
                                Text(
                                    muteKeywordSoftWarning!!,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            // Dismiss and Retry are hidden while busy. Retry appears only when a
                            // retry key is recorded.
                            if (!muteKeywordsBusy) {
                                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                    TextButton(onClick = { muteKeywordError = null }) { Text("Dismiss") }
                                    if (muteKeywordRetry != null) {
                                        TextButton(onClick = { retryMuteKeywordAction() }) { Text("Retry") }
                                    }
                                }
                            }
                        }
                    }
                    // Does the same as the keyboard Done action: it adds the current draft.
                    TextButton(
                        onClick = { tryAddMuteKeyword() },
                        enabled = !muteKeywordsBusy,
                    ) { Text("Add") }
                    // The empty state is held back while a load is running. Its own Retry appears
                    // only after a failed load.
                    if (muteKeywords.isEmpty() && !muteKeywordsBusy) {
                        Column {
                            Text("No muted keywords yet", style = MaterialTheme.typography.titleSmall)
                            Spacer(Modifier.height(4.dp))
                            Text(
                                "Add words like promo or sale to hide matching push previews. Device only — not synced.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            if (muteKeywordError != null && muteKeywordRetry == "load") {
                                TextButton(onClick = { retryMuteKeywordAction() }) { Text("Retry") }
                            }
                        }
                    } else if (muteKeywords.isNotEmpty()) {
                        // One row per stored keyword. Remove passes the exact displayed string to
                        // the store.
                        muteKeywords.forEach { word ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Text(word, modifier = Modifier.weight(1f))
                                IconButton(
                                    onClick = { tryRemoveMuteKeyword(word) },
                                    enabled = !muteKeywordsBusy,
                                ) {
                                    Icon(Icons.Default.Close, contentDescription = "Remove")
                                }
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { muteKeywordEditor = false },
                    enabled = !muteKeywordsBusy,
                ) { Text("Done") }
            },
            dismissButton = {
                if (muteKeywords.isNotEmpty()) {
                    // Clear all is offered only when there is something to clear, and it is
                    // disabled while busy.
                    TextButton(
                        onClick = { tryClearMuteKeywords() },
                        enabled = !muteKeywordsBusy,
                    ) { Text("Clear all") }
                }
            },
        )
    }

    // Built only while tonePicker holds a kind.
    tonePicker?.let { kind ->
        val options = if (kind == "vibrate") {
            listOf("Off", "Default", "Short", "Long")
        } else {
            listOf("Default", "Note", "Chime", "Silent")
        }
        // Any kind other than "msg" or "call" is treated as vibrate for both the title and the
        // current value.
        val title = when (kind) {
            "msg" -> "Notification tone"
            "call" -> "Ringtone"
            else -> "Vibrate"
        }
        val current = when (kind) {
            "msg" -> messageTone
            "call" -> callRingtone
            else -> vibrateMode
        }
        // Each option is paired with itself, so the text shown and the value saved are the same
        // string. The fourth argument closes the picker without saving.
        AudiencePickerDialog(
            title,
            current,
            options.map { it to it },
            { tonePicker = null },
        ) { value ->
            when (kind) {
                "msg" -> {
                    // Each branch writes state, then prefs, then rebuilds the channels, so the
                    // channel update reads the new value from prefs.
                    messageTone = value
                    prefs.messageTone = value
                    applyTonePrefsSafe()
                }
                "call" -> {
                    callRingtone = value
                    prefs.callRingtone = value
                    applyTonePrefsSafe()
                }
                else -> {
                    vibrateMode = value
                    prefs.vibrateMode = value
                    applyTonePrefsSafe()
                }
            }
            // Closes the picker after any selection, whichever branch ran.
            tonePicker = null
        }
    }
}
