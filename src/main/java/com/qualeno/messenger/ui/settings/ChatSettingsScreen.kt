/*
 * Renders the Chats settings screen as one Compose function. It first reads its values from
 * SettingsPrefs and several device-local stores. Once the optional repositories are present, a
 * LaunchedEffect overwrites those values with server data. Each toggle or picker writes the new
 * value to screen state and the local store first. Only then does it launch a coroutine on the
 * screen's scope to push the value to the server, so a failed sync leaves the device value in
 * place. The two archive preferences share one set of busy, error and retry state, driven either
 * by local save functions or by the top-level helpers at the end of the file, which receive the
 * same MutableState holders. Dialogs are composed after the Scaffold, each behind its own boolean
 * flag.
 */
package com.qualeno.messenger.ui.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AwayGreetingStore
import com.qualeno.messenger.data.BubbleColorCatalog
import com.qualeno.messenger.data.ChatBubbleColorStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.QuickReplyStore
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.WallpaperCatalog
import com.qualeno.messenger.data.WallpaperStore
import com.qualeno.messenger.data.api.AwayAutomationDto
import com.qualeno.messenger.data.api.GreetingAutomationDto
import com.qualeno.messenger.ui.chat.BubbleColorPickerDialog
import com.qualeno.messenger.ui.chat.WallpaperPickerDialog
import com.qualeno.messenger.ui.features.DisappearingTimerDialog
import com.qualeno.messenger.ui.features.DisappearingTimers
import com.qualeno.messenger.ui.features.TransferChatsDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Both repositories are optional. With null repositories the screen still works from local stores
 * alone, and each server call is skipped. onOpenBackup and onOpenScheduled default to no-ops, so
 * the rows that call them do nothing unless the caller supplies navigation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatSettingsScreen(
    prefs: SettingsPrefs,
    socialRepository: SocialRepository? = null,
    chatRepository: ChatRepository? = null,
    onBack: () -> Unit,
    onOpenBackup: () -> Unit = {},
    onOpenScheduled: () -> Unit = {}
) {
    val social = socialRepository
    val chat = chatRepository
    val context = LocalContext.current
    // The stores are created inside remember without keys, so the first instances are kept for as
    // long as the screen stays in composition.
    val wallpapers = remember { WallpaperStore(context) }
    val bubbleColors = remember { ChatBubbleColorStore(context) }
    val quickReplies = remember { QuickReplyStore(context) }
    val awayGreeting = remember { AwayGreetingStore(context) }

    val scope = rememberCoroutineScope()
    // Several values keep both the MutableState object and a delegated var. The var is used inside
    // this function, while the holder itself is handed to helpers such as EnterSendToggle or
    // applyKeepArchivedPref so they can write the same state.
    val enterIsSendState = remember { mutableStateOf(prefs.enterIsSend) }
    var enterIsSend by enterIsSendState
    // Initial values are read from prefs and the stores only on first composition. Later changes
    // made outside this screen are not picked up while it stays composed.
    var media by remember { mutableStateOf(prefs.mediaVisibility) }
    var fontSize by remember { mutableStateOf(prefs.fontSize) }
    val archivedChatsState = remember { mutableStateOf(prefs.keepChatsArchived) }
    var archivedChats by archivedChatsState
    val autoArchiveMutedState = remember { mutableStateOf(prefs.autoArchiveMutedChats) }
    var autoArchiveMuted by autoArchiveMutedState
    // archivePrefsBusy, BusyKind, Error, RetryKind, RetryTarget and SoftKeep form one shared
    // status for both archive toggles. The kind is "keep" or "auto", and the retry target is the
    // boolean value whose sync failed. A non-null retry kind together with a target drives the
    // Retry buttons in the list.
    val archivePrefsBusyState = remember { mutableStateOf(false) }
    var archivePrefsBusy by archivePrefsBusyState
    val archivePrefsBusyKindState = remember { mutableStateOf<String?>(null) }
    var archivePrefsBusyKind by archivePrefsBusyKindState
    val archivePrefsErrorState = remember { mutableStateOf<String?>(null) }
    var archivePrefsError by archivePrefsErrorState
    val archivePrefsRetryKindState = remember { mutableStateOf<String?>(null) }
    var archivePrefsRetryKind by archivePrefsRetryKindState
    val archivePrefsRetryTargetState = remember { mutableStateOf<Boolean?>(null) }
    var archivePrefsRetryTarget by archivePrefsRetryTargetState
    val archivePrefsSoftKeepState = remember { mutableStateOf<String?>(null) }
    var archivePrefsSoftKeep by archivePrefsSoftKeepState
    val fontPickerState = remember { mutableStateOf(false) }
    var fontPicker by fontPickerState
    val themePickerState = remember { mutableStateOf(false) }
    var themePicker by themePickerState
    val wallpaperPickerOpenState = remember { mutableStateOf(false) }
    var wallpaperPickerOpen by wallpaperPickerOpenState
    val bubbleThemePickerState = remember { mutableStateOf(false) }
    var bubbleThemePicker by bubbleThemePickerState
    // While true, wallpaperBusy and bubbleThemeBusy make the picker dialogs ignore their close
    // action, so an import or apply-to-all keeps its dialog open.
    var wallpaperBusy by remember { mutableStateOf(false) }
    val wallpaperPickerErrorState = remember { mutableStateOf<String?>(null) }
    var wallpaperPickerError by wallpaperPickerErrorState
    var bubbleThemeBusy by remember { mutableStateOf(false) }
    val bubbleThemeErrorState = remember { mutableStateOf<String?>(null) }
    var bubbleThemeError by bubbleThemeErrorState
    // One banner under the Display label, written by the custom wallpaper import, wallpaper
    // apply-to-all and chat theme apply-to-all flows; nothing in this function resets it to null.
    var wallpaperBanner by remember { mutableStateOf<String?>(null) }
    val historyInfoState = remember { mutableStateOf(false) }
    var historyInfo by historyInfoState
    val quickRepliesOpenState = remember { mutableStateOf(false) }
    var quickRepliesOpen by quickRepliesOpenState
    // quickReplies.list() runs only on first composition. Afterwards quickItems is refreshed by
    // hand after each add, remove or server load.
    val quickItemsState = remember { mutableStateOf(quickReplies.list()) }
    var quickItems by quickItemsState
    val quickDraftState = remember { mutableStateOf("") }
    var quickDraft by quickDraftState
    val defaultWallpaperIdState = remember { mutableStateOf(wallpapers.getDefaultId()) }
    var defaultWallpaperId by defaultWallpaperIdState
    var defaultWallpaperCustomPath by remember { mutableStateOf(wallpapers.getDefaultCustomPath()) }
    val defaultBubbleIdState = remember { mutableStateOf(bubbleColors.getDefaultId()) }
    var defaultBubbleId by defaultBubbleIdState
    var themeMode by remember { mutableStateOf(prefs.themeMode) }
    val awayEnabledState = remember { mutableStateOf(awayGreeting.awayEnabled) }
    var awayEnabled by awayEnabledState
    val awayMessageState = remember { mutableStateOf(awayGreeting.awayMessage) }
    var awayMessage by awayMessageState
    val greetingEnabledState = remember { mutableStateOf(awayGreeting.greetingEnabled) }
    var greetingEnabled by greetingEnabledState
    val greetingMessageState = remember { mutableStateOf(awayGreeting.greetingMessage) }
    var greetingMessage by greetingMessageState
    val scheduleEnabledState = remember { mutableStateOf(awayGreeting.scheduleEnabled) }
    var scheduleEnabled by scheduleEnabledState
    // Work hours are held as text so the editor fields can hold any typed input. In the local save
    // path they are parsed back with toIntOrNull only when Save is pressed.
    val workStartState = remember { mutableStateOf(awayGreeting.workStartHour.toString()) }
    var workStart by workStartState
    val workEndState = remember { mutableStateOf(awayGreeting.workEndHour.toString()) }
    var workEnd by workEndState
    val awayEditorState = remember { mutableStateOf(false) }
    var awayEditor by awayEditorState
    val greetingEditorState = remember { mutableStateOf(false) }
    var greetingEditor by greetingEditorState
    var disappearPicker by remember { mutableStateOf(false) }
    var defaultDisappearingSeconds by remember { mutableStateOf(prefs.defaultDisappearingSeconds) }
    val clearAllConfirmState = remember { mutableStateOf(false) }
    var clearAllConfirm by clearAllConfirmState
    val clearingAllState = remember { mutableStateOf(false) }
    var clearingAll by clearingAllState
    var clearAllBanner by remember { mutableStateOf<String?>(null) }
    var chatListSort by remember { mutableStateOf(prefs.chatListSort) }
    val listSortPickerState = remember { mutableStateOf(false) }
    var listSortPicker by listSortPickerState

    // Any stored sort value other than "unread" or "name" is shown as Recent, including "recent"
    // and unknown strings.
    val chatListSortLabel = when (chatListSort) {
        "unread" -> "Unread first"
        "name" -> "Name"
        else -> "Recent"
    }

    // Picks a gallery image as the default custom wallpaper
    val pickDefaultWallPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Busy is set before the coroutine starts, so the picker cannot be closed while the chosen
        // image is being stored.
        wallpaperBusy = true
        wallpaperPickerError = null
        scope.launch {
            runCatching {
                // Any exception from setDefaultCustom is caught here, and its message becomes the
                // error text shown in the picker.
                wallpapers.setDefaultCustom(context, uri)
            }.onSuccess {
                // The path is reread from the store after a successful import so the picker
                // preview points at the newly stored file.
                defaultWallpaperCustomPath = wallpapers.getDefaultCustomPath()
                defaultWallpaperId = "custom"
                wallpaperBanner = "Custom wallpaper set as default"
                // Only the id "custom" is passed to the server, and a failed prefs update is
                // dropped without any message.
                social?.let { repo -> runCatching { repo.updatePrefs(defaultWallpaperId = "custom") } }
            }.onFailure { error ->
                wallpaperPickerError = error.message ?: "Failed to set custom wallpaper"
            }
            // Reached after either branch, so the dialog can be closed again even when the import
            // failed.
            wallpaperBusy = false
        }
    }

    // The backup fields are read from prefs on each recomposition and used as remember keys, so
    // the subtitle is rebuilt only when one of them changes.
    val lastBackupAt = prefs.lastBackupAt
    val lastBackupSize = prefs.lastBackupSizeBytes
    val backupFreq = prefs.backupFrequency

    val cloudBackupSubtitle = remember(lastBackupAt, lastBackupSize, backupFreq) {
        // Any frequency other than "daily" or "weekly", including null, shows as Off.
        val freq = when (backupFreq) {
            "daily" -> "Daily"
            "weekly" -> "Weekly"
            else -> "Off"
        }
        // A null or blank last-backup value selects the second subtitle.
        if (!lastBackupAt.isNullOrBlank()) {
            "Relaykit cloud · last: $lastBackupAt · Drive Missing · $freq"
        } else {
            "Relaykit cloud · empty soft-fail · Retry/Dismiss · Drive Missing (T809) · $freq"
        }
    }

    // Keyed on both repositories, so the effect runs on entry and again whenever either reference
    // changes; the previous run is cancelled. Every server read is wrapped in runCatching, so a
    // failure leaves the locally loaded values on screen.
    LaunchedEffect(social, chat) {
        if (social != null) {
            // Each field of the prefs response is applied only when present. A null response or a
            // null field leaves both the screen state and the stored value unchanged.
            runCatching { social.prefs() }.onSuccess { result ->
                result?.keepChatsArchived?.let { v ->
                    archivedChats = v
                    prefs.keepChatsArchived = v
                }
                result?.autoArchiveMuted?.let { v ->
                    autoArchiveMuted = v
                    prefs.autoArchiveMutedChats = v
                }
                result?.defaultWallpaperId?.let { remoteId ->
                    // Only known presets are adopted; a custom wallpaper stays on this device.
                    val adopted = if (WallpaperCatalog.isKnownPreset(remoteId) || remoteId == "custom") {
                        remoteId
                    } else null
                    // "custom" passes the check above but is excluded here, so a remote "custom"
                    // id changes nothing, and an unknown id is dropped earlier. Example: remote
                    // "custom" → adopted "custom" → no write; a known preset id → shown and
                    // stored.
                    if (adopted != null && adopted != "custom") {
                        defaultWallpaperId = adopted
                        wallpapers.setDefaultId(adopted)
                    }
                }
                result?.defaultBubbleColorId?.let { remoteId ->
                    if (BubbleColorCatalog.isKnown(remoteId)) {
                        defaultBubbleId = remoteId
                        bubbleColors.setDefaultId(remoteId)
                    }
                }
            }
        }
        // Without a chat repository the privacy and automation loads are skipped; the prefs load
        // above has already run.
        val repo = chat ?: return@LaunchedEffect
        // A null privacy response or a null seconds field keeps the local default timer.
        runCatching { repo.getPrivacy() }.onSuccess { privacy ->
            privacy?.defaultDisappearingSeconds?.let { seconds ->
                defaultDisappearingSeconds = seconds
                prefs.defaultDisappearingSeconds = seconds
            }
        }
        runCatching { repo.getBusinessAutomation() }.onSuccess { auto ->
            if (auto != null) {
                // When away or greeting is missing from the response, their fields reach
                // applyFromServer as nulls. The screen state is then reread from the store rather
                // than from the DTO, so it shows whatever the store holds after the call.
                awayGreeting.applyFromServer(
                    auto.away?.enabled,
                    auto.away?.message,
                    auto.away?.scheduleEnabled,
                    auto.away?.workStartHour,
                    auto.away?.workEndHour,
                    auto.greeting?.enabled,
                    auto.greeting?.message
                )
                awayEnabled = awayGreeting.awayEnabled
                awayMessage = awayGreeting.awayMessage
                greetingEnabled = awayGreeting.greetingEnabled
                greetingMessage = awayGreeting.greetingMessage
                scheduleEnabled = awayGreeting.scheduleEnabled
                // Hours come back as numbers and are turned into text for the editor fields.
                workStart = awayGreeting.workStartHour.toString()
                workEnd = awayGreeting.workEndHour.toString()
                val items = auto.quickReplies
                // A null or empty quick-reply list from the server does not wipe the local list.
                if (!items.isNullOrEmpty()) {
                    quickReplies.save(items)
                    quickItems = quickReplies.list()
                }
            }
        }
    }

    // Saves "Keep chats archived" locally and to the server; a failed sync offers a retry.
    fun saveKeepArchived(value: Boolean) {
        // Screen state and prefs are written before the server call, so the toggle flips at once
        // and the value survives a sync failure.
        archivedChats = value
        prefs.keepChatsArchived = value
        // With no social repository the change stays local, and no busy, error or retry state is
        // touched.
        val repo = social ?: return
        // The busy kind chooses which "Saving…" label the spinner row shows.
        archivePrefsBusy = true
        archivePrefsBusyKind = "keep"
        // A new attempt clears the previous error message but not the retry slot; only the outcome
        // below overwrites the slot.
        archivePrefsError = null
        scope.launch {
            runCatching { repo.updatePrefs(keepChatsArchived = value) }
                .onSuccess {
                    // Success clears the whole retry slot, even one left by a failed sync of the
                    // other archive toggle.
                    archivePrefsRetryKind = null
                    archivePrefsRetryTarget = null
                    archivePrefsSoftKeep = null
                }
                .onFailure {
                    archivePrefsError = "Couldn’t sync Keep chats archived"
                    archivePrefsRetryKind = "keep"
                    // The value that failed is kept so that Retry can resend that exact value.
                    archivePrefsRetryTarget = value
                    archivePrefsSoftKeep = "Kept on this device"
                }
            // Reached after either outcome, because runCatching keeps the failure from leaving the
            // coroutine.
            archivePrefsBusy = false
            archivePrefsBusyKind = null
        }
    }

    // Saves "Auto-archive muted chats" locally and to the server; a failed sync offers a retry.
    fun saveAutoArchiveMuted(value: Boolean) {
        // Follows the same flow as saveKeepArchived, with kind "auto" and the muted field. The two
        // functions share one busy, error and retry slot, so the sync that finishes last decides
        // what is shown.
        autoArchiveMuted = value
        prefs.autoArchiveMutedChats = value
        val repo = social ?: return
        archivePrefsBusy = true
        archivePrefsBusyKind = "auto"
        archivePrefsError = null
        scope.launch {
            runCatching { repo.updatePrefs(autoArchiveMuted = value) }
                .onSuccess {
                    archivePrefsRetryKind = null
                    archivePrefsRetryTarget = null
                    archivePrefsSoftKeep = null
                }
                .onFailure {
                    archivePrefsError = "Couldn’t sync Auto-archive muted"
                    archivePrefsRetryKind = "auto"
                    archivePrefsRetryTarget = value
                    archivePrefsSoftKeep = "Kept on this device"
                }
            archivePrefsBusy = false
            archivePrefsBusyKind = null
        }
    }

    // The settings list scrolls inside the Scaffold. The dialogs are composed after it, outside
    // the scrolling column.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Chats") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            SettingsSectionLabel("Display")
            // The banner stays visible until the screen leaves composition, because nothing in
            // this function resets it.
            wallpaperBanner?.let { banner ->
                Text(
                    banner,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // "system" and any unknown mode read as System default.
            val themeLabel = when (themeMode) {
                "light" -> "Light"
                "dark" -> "Dark"
                else -> "System default"
            }
            // ThemePickerOpenAction is built from themePickerState and passed as the click
            // handler, so it works on the holder rather than the delegated var.
            SettingsNavRow("Theme", themeLabel, onClick = ThemePickerOpenAction(themePickerState))
            // The subtitle joins the catalog label for the current default id with fixed text, so
            // it changes whenever defaultWallpaperId does.
            SettingsNavRow(
                "Wallpaper",
                WallpaperCatalog.label(defaultWallpaperId) + " · pick · preview · apply all"
            ) { WallpaperPickerOpenAction(wallpaperPickerErrorState, wallpaperPickerOpenState)() }
            SettingsNavRow("Chat theme", BubbleColorCatalog.label(defaultBubbleId) + " · outgoing bubbles") { BubbleThemePickerOpenAction(bubbleThemeErrorState, bubbleThemePickerState)() }
            // The stored font size string is shown directly as the subtitle.
            SettingsNavRow("Font size", fontSize, onClick = FontPickerOpenAction(fontPickerState))
            SettingsDivider()
            SettingsSectionLabel("Chat settings")
            SettingsNavRow("Sort chats by", chatListSortLabel, onClick = ListSortPickerOpenAction(listSortPickerState))
            // EnterSendToggle is given both prefs and the state holder rather than this function's
            // delegated var.
            SettingsToggleRow("Enter is send", "Enter key sends your message", enterIsSend, EnterSendToggle(prefs, enterIsSendState))
            // Media visibility is written to prefs only; no repository call is made for it.
            SettingsToggleRow("Media visibility", "Show newly downloaded media in your device’s gallery", media) {
                media = it
                prefs.mediaVisibility = it
            }
            SettingsToggleRow(
                "Keep chats archived",
                if (archivedChats) "On — new messages stay in Archive (Relaykit · not WhatsApp archive sync)"
                else "Off — new messages unarchive (WhatsApp-like default · Meta Cloud: not connected)",
                archivedChats
            ) {
                // With a social repository, the change goes through KeepArchivedToggle, built from
                // the shared archive state holders. Without one, saveKeepArchived runs, but only
                // while no archive save is busy.
                if (social != null) KeepArchivedToggle(archivePrefsBusyState, prefs, social, scope, archivedChatsState, archivePrefsErrorState, archivePrefsRetryKindState, archivePrefsRetryTargetState, archivePrefsSoftKeepState, archivePrefsBusyKindState)(it)
                else if (!archivePrefsBusy) saveKeepArchived(it)
            }
            SettingsToggleRow(
                "Auto-archive muted chats",
                if (autoArchiveMuted) "On — muting a chat also archives it" else "Off — mute only silences notifications",
                autoArchiveMuted
            ) {
                // Same split as the keep-archived row: ArchiveMutedToggle when social exists,
                // otherwise saveAutoArchiveMuted when no archive save is busy.
                if (social != null) ArchiveMutedToggle(archivePrefsBusyState, prefs, social, scope, autoArchiveMutedState, archivePrefsErrorState, archivePrefsRetryKindState, archivePrefsRetryTargetState, archivePrefsSoftKeepState, archivePrefsBusyKindState)(it)
                else if (!archivePrefsBusy) saveAutoArchiveMuted(it)
            }
            // The spinner row appears while either archive sync runs. The label falls back to the
            // keep text for any kind other than "auto", including null.
            if (archivePrefsBusy) {
                Row(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    Text(
                        if (archivePrefsBusyKind == "auto") "Saving Auto-archive muted…" else "Saving Keep chats archived…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The error block holds the message, an optional soft note and buttons. The buttons
            // are hidden while a sync runs, so Retry cannot start while a save is in progress.
            archivePrefsError?.let { error ->
                Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                    Text(
                        error,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Blank soft-keep text is skipped.
                    archivePrefsSoftKeep?.takeIf { it.isNotBlank() }?.let { softKeep ->
                        Text(
                            softKeep,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    if (!archivePrefsBusy) {
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Dismiss clears only the message. The retry slot stays filled, which
                            // makes the compact retry block below appear.
                            TextButton(onClick = { archivePrefsError = null }) { Text("Dismiss") }
                            if (archivePrefsRetryKind != null) {
                                // With a social repository, Retry goes through
                                // ArchivePrefsRetryKeep. Otherwise the stored target is resent
                                // through the local save that matches the retry kind: "auto" picks
                                // muted, and any other kind picks keep-archived.
                                TextButton(onClick = {
                                    val target = archivePrefsRetryTarget
                                    if (social != null) ArchivePrefsRetryKeep(archivePrefsRetryTargetState, archivePrefsRetryKindState, prefs, social, scope, autoArchiveMutedState, archivePrefsErrorState, archivePrefsSoftKeepState, archivePrefsBusyState, archivePrefsBusyKindState, archivedChatsState)()
                                    else if (target != null) {
                                        if (archivePrefsRetryKind == "auto") saveAutoArchiveMuted(target)
                                        else saveKeepArchived(target)
                                    }
                                }) { Text("Retry") }
                            }
                        }
                    }
                }
            }
            // The compact retry block for a dismissed error shows only when no error text is up,
            // nothing is saving, and the slot still holds a kind and a value. Example: a sync of
            // keep=true fails, so the error is shown; Dismiss sets the error to null with kind
            // "keep" and target true still set, so this block appears with "Kept on this device".
            if (archivePrefsError == null && !archivePrefsBusy && archivePrefsRetryKind != null &&
                archivePrefsRetryTarget != null
            ) {
                Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                    Text(
                        archivePrefsSoftKeep ?: "Archive pref not saved — tap Retry",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // This Dismiss empties the retry slot, which hides the block until another
                        // sync fails.
                        TextButton(onClick = {
                            archivePrefsRetryKind = null
                            archivePrefsRetryTarget = null
                            archivePrefsSoftKeep = null
                        }) { Text("Dismiss") }
                        // Retry here uses ArchivePrefsRetryAfterClear with the same holders when
                        // social exists, otherwise the matching local save.
                        TextButton(onClick = {
                            val target = archivePrefsRetryTarget
                            if (social != null) ArchivePrefsRetryAfterClear(archivePrefsRetryTargetState, archivePrefsRetryKindState, prefs, social, scope, autoArchiveMutedState, archivePrefsErrorState, archivePrefsSoftKeepState, archivePrefsBusyState, archivePrefsBusyKindState, archivedChatsState)()
                            else if (target != null) {
                                if (archivePrefsRetryKind == "auto") saveAutoArchiveMuted(target)
                                else saveKeepArchived(target)
                            }
                        }) { Text("Retry") }
                    }
                }
            }
            // The list is reread from the store before the dialog opens, so it shows the store's
            // current contents.
            SettingsNavRow("Quick replies", "${quickItems.size} canned replies (Business-style)") {
                quickItems = quickReplies.list()
                quickRepliesOpen = true
            }
            // The subtitle is produced by DisappearingTimers from the current default seconds.
            SettingsNavRow(
                "Default disappearing messages",
                DisappearingTimers.defaultSettingsSubtitle(defaultDisappearingSeconds)
            ) { disappearPicker = true }
            SettingsNavRow("Scheduled messages", "Across all chats") { onOpenScheduled() }
            SettingsDivider()
            SettingsSectionLabel("Business auto-replies")
            // With a chat repository, the toggle is handed to AwayEnabledToggle and the lambda
            // returns. The lines after that run only when chat is null, updating the screen state
            // and the store.
            SettingsToggleRow(
                "Away message",
                if (awayEnabled) "On · once per chat per day · synced" else "Off",
                awayEnabled
            ) { on ->
                if (chat != null) return@SettingsToggleRow AwayEnabledToggle(awayGreeting, awayEnabledState, chat, scope)(on)
                awayEnabled = on
                awayGreeting.awayEnabled = on
                chat?.let { repo ->
                    scope.launch { runCatching { repo.updateBusinessAutomation(awayGreeting.toDto()) } }
                }
            }
            // The subtitle shows at most 48 characters and adds an ellipsis only when text was
            // cut. Example: a 60-character message shows its first 48 characters plus "…", while a
            // 48-character one is shown unchanged.
            SettingsNavRow(
                "Away text",
                awayMessage.take(48) + (if (awayMessage.length > 48) "…" else "")
            ) { AwayEditorOpenAction(awayEditorState)() }
            SettingsToggleRow(
                "Greeting message",
                if (greetingEnabled) "On · first message in a chat · synced" else "Off",
                greetingEnabled
            ) { on ->
                if (chat != null) return@SettingsToggleRow AwayGreetingToggle(awayGreeting, greetingEnabledState, chat, scope)(on)
                greetingEnabled = on
                awayGreeting.greetingEnabled = on
                chat?.let { repo ->
                    scope.launch { runCatching { repo.updateBusinessAutomation(awayGreeting.toDto()) } }
                }
            }
            SettingsNavRow(
                "Greeting text",
                greetingMessage.take(48) + (if (greetingMessage.length > 48) "…" else "")
            ) { GreetingEditorOpenAction(greetingEditorState)() }
            // The hours come from the text state the editor fields write to as the user types.
            // Example: start "9" and end "17" give "Away only outside 9:00–17:00".
            SettingsToggleRow(
                "Away outside work hours",
                "Away only outside $workStart:00–$workEnd:00",
                scheduleEnabled
            ) { on ->
                if (chat != null) return@SettingsToggleRow AwayScheduleToggle(awayGreeting, scheduleEnabledState, chat, scope)(on)
                scheduleEnabled = on
                awayGreeting.scheduleEnabled = on
                chat?.let { repo ->
                    scope.launch { runCatching { repo.updateBusinessAutomation(awayGreeting.toDto()) } }
                }
            }
            SettingsDivider()
            SettingsSectionLabel("Chat backup")
            // The backup subtitle is the value remembered above, keyed on the three backup prefs.
            SettingsNavRow("Chat backup", cloudBackupSubtitle) { onOpenBackup() }
            // When chat exists, the click runs HistoryInfoOpenAction with the chat and the history
            // flag holder. Otherwise the flag is set directly, which shows the sign-in notice
            // dialog further down.
            SettingsNavRow("Transfer chats", "Move to a new phone with a code") { if (chat != null) HistoryInfoOpenAction(chat, historyInfoState)() else historyInfo = true }
            SettingsNavRow("Chat history", "Export from Chat backup") { onOpenBackup() }
            // After a clear attempt, the banner replaces the default subtitle for both success and
            // failure.
            SettingsNavRow(
                "Clear all chats",
                clearAllBanner ?: "Remove messages from this device · not full cache clear"
            ) {
                // ClearAllConfirmAction receives chat even when it is null, together with the
                // clearing and confirm holders.
                ClearAllConfirmAction(chat, clearingAllState, clearAllConfirmState)()
            }
        }
    }

    // The chosen seconds are saved locally before the server update. The server call's failure is
    // ignored, and the dialog closes either way.
    if (disappearPicker) {
        DisappearingTimerDialog(
            defaultDisappearingSeconds,
            { disappearPicker = false },
            { seconds: Int ->
                defaultDisappearingSeconds = seconds
                prefs.defaultDisappearingSeconds = seconds
                chat?.let { repo ->
                    scope.launch { runCatching { repo.updatePrivacy(defaultDisappearingSeconds = seconds) } }
                }
                disappearPicker = false
            },
            "Default disappearing messages",
            "This default applies when you start a new chat. Existing chats keep their own timer — change those in chat info."
        )
    }

    if (listSortPicker) {
        // AudiencePickerDialog is used here as a single-choice list of value-to-label pairs. The
        // selected value, not its label, is stored in prefs.
        AudiencePickerDialog(
            "Sort chats by",
            chatListSort,
            listOf("recent" to "Recent", "unread" to "Unread first", "name" to "Name"),
            { listSortPicker = false }
        ) { value ->
            chatListSort = value
            prefs.chatListSort = value
            listSortPicker = false
        }
    }

    if (clearAllConfirm) {
        AlertDialog(
            onDismissRequest = { if (!clearingAll) clearAllConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val repo = chat
                        if (repo != null) {
                            // With no chat repository, the Clear all button does nothing and the
                            // dialog stays open.
                            clearingAll = true
                            scope.launch {
                                // The result is captured so the flags are reset before the banner
                                // is chosen. The dialog closes on both success and failure.
                                val result = runCatching { repo.clearAllChats() }
                                clearingAll = false
                                clearAllConfirm = false
                                clearAllBanner = if (result.isSuccess) "All chats cleared on this device"
                                else "Couldn’t clear chats. Try again."
                            }
                        }
                    },
                    enabled = !clearingAll
                ) { Text(if (clearingAll) "Clearing…" else "Clear all") }
            },
            dismissButton = {
                TextButton(onClick = { clearAllConfirm = false }, enabled = !clearingAll) { Text("Cancel") }
            },
            title = { Text("Clear all chats?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // While clearing, the explanation is replaced by a progress notice; the
                    // confirm button label switches to "Clearing…" at the same time.
                    if (clearingAll) {
                        Text("Clearing chats on this device…")
                        Text(
                            "This can take a moment if you have many conversations.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    } else {
                        Text("Messages will be removed from this device only. Contacts and groups stay in your list. Starred messages stay under Starred.")
                        Text(
                            "Does not free the whole media cache — use Settings → Storage and data → Manage storage for that. Per-chat media: chat → Clear chat.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        )
    }

    if (fontPicker) {
        // Values and labels are the same strings, so the stored font size is one of "Small",
        // "Medium" or "Large".
        AudiencePickerDialog(
            "Font size",
            fontSize,
            listOf("Small", "Medium", "Large").map { it to it },
            { fontPicker = false }
        ) {
            fontSize = it
            prefs.fontSize = it
            fontPicker = false
        }
    }

    if (themePicker) {
        // The picker's options use labels as values, so the current mode is turned into its label
        // here and mapped back on selection. Example: choosing "Dark" stores "dark", while "System
        // default" or anything else stores "system".
        val themeLabel = when (themeMode) {
            "light" -> "Light"
            "dark" -> "Dark"
            else -> "System default"
        }
        AudiencePickerDialog(
            "Theme",
            themeLabel,
            listOf("System default" to "System default", "Light" to "Light", "Dark" to "Dark"),
            { themePicker = false }
        ) {
            val mode = when (it) {
                "Light" -> "light"
                "Dark" -> "dark"
                else -> "system"
            }
            themeMode = mode
            prefs.themeMode = mode
            themePicker = false
        }
    }

    if (wallpaperPickerOpen) {
        // Picking a preset writes it locally at once. The dialog stays open until it is closed or
        // apply-to-all succeeds.
        WallpaperPickerDialog(
            defaultWallpaperId,
            { id: String ->
                defaultWallpaperId = id
                // The custom path is reread after setDefaultId, so the preview follows whatever
                // the store reports once the new id is set.
                wallpapers.setDefaultId(id)
                defaultWallpaperCustomPath = wallpapers.getDefaultCustomPath()
                wallpaperPickerError = null
                // WallpaperSyncAction is handed the id state and the error state rather than the
                // picked id. It runs only when a social repository exists.
                social?.let { repo ->
                    scope.launch {
                        WallpaperSyncAction(repo, defaultWallpaperIdState, wallpaperPickerErrorState)()
                    }
                }
            },
            {
                // Close is ignored while busy, so an import or apply-to-all in progress keeps the
                // dialog open.
                if (!wallpaperBusy) {
                    wallpaperPickerOpen = false
                    wallpaperPickerError = null
                }
            },
            "Default wallpaper",
            defaultWallpaperCustomPath,
            {
                wallpaperPickerError = null
                // Only images can be picked. The result arrives in pickDefaultWallPhoto's
                // callback, which sets its own busy state.
                pickDefaultWallPhoto.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                )
            },
            {
                // applyDefaultToAll runs directly in the click handler, so busy is true only for
                // that call. The server sync is launched only after the local apply succeeds.
                wallpaperBusy = true
                wallpaperPickerError = null
                runCatching { wallpapers.applyDefaultToAll(defaultWallpaperId) }
                    .onFailure { wallpaperPickerError = "Couldn’t apply wallpaper to all chats. Try again." }
                    .onSuccess {
                        social?.let { repo ->
                            scope.launch {
                                WallpaperSyncAction(repo, defaultWallpaperIdState, wallpaperPickerErrorState)()
                            }
                        }
                        // The banner and the close happen only on local success. A failure keeps
                        // the dialog open with its error text.
                        wallpaperBanner = "Wallpaper applied to all chats"
                        wallpaperPickerOpen = false
                    }
                wallpaperBusy = false
            },
            busy = wallpaperBusy,
            error = wallpaperPickerError,
            onClearError = { wallpaperPickerError = null }
        )
    }

    if (bubbleThemePicker) {
        // Mirrors the wallpaper picker: a picked id is stored at once, and apply-to-all is
        // followed by a sync only when it succeeds locally.
        BubbleColorPickerDialog(
            defaultBubbleId,
            { id: String ->
                defaultBubbleId = id
                bubbleColors.setDefaultId(id)
                bubbleThemeError = null
                social?.let { repo ->
                    scope.launch {
                        // BubbleThemeSyncAction receives the picked id itself. After apply-to-all,
                        // DefaultBubbleSyncAction is given the id state instead.
                        BubbleThemeSyncAction(repo, id, bubbleThemeErrorState)()
                    }
                }
            },
            {
                if (!bubbleThemeBusy) {
                    bubbleThemePicker = false
                    bubbleThemeError = null
                }
            },
            onApplyToAll = {
                bubbleThemeBusy = true
                bubbleThemeError = null
                runCatching { bubbleColors.applyDefaultToAll(defaultBubbleId) }
                    .onFailure { bubbleThemeError = "Couldn’t apply theme to all chats. Try again." }
                    .onSuccess {
                        social?.let { repo ->
                            scope.launch {
                                DefaultBubbleSyncAction(repo, defaultBubbleIdState, bubbleThemeErrorState)()
                            }
                        }
                        // This writes the shared banner under Display, the same one the wallpaper
                        // flows use.
                        wallpaperBanner = "Chat theme applied to all chats"
                        bubbleThemePicker = false
                    }
                bubbleThemeBusy = false
            },
            busy = bubbleThemeBusy,
            error = bubbleThemeError,
            onClearError = { bubbleThemeError = null }
        )
    }

    // A signed-in user gets TransferChatsDialog; without a chat repository the same flag shows
    // only a sign-in notice.
    if (historyInfo && chat != null) {
        TransferChatsDialog(chat, HistoryInfoCloseAction(historyInfoState))
    } else if (historyInfo) {
        AlertDialog(
            onDismissRequest = HistoryInfoCloseAction(historyInfoState),
            confirmButton = {
                TextButton(onClick = HistoryInfoCloseAction(historyInfoState)) { Text("OK") }
            },
            title = { Text("Transfer chats") },
            text = { Text("Sign in to move your chats to a new phone.") }
        )
    }

    if (quickRepliesOpen) {
        // The Add button is enabled only when the draft is not blank. With a chat repository the
        // add goes through QuickReplyAddAction; otherwise the code just below runs.
        AlertDialog(
            onDismissRequest = QuickRepliesCloseAction(quickRepliesOpenState),
            confirmButton = {
                TextButton(
                    onClick = {
                        val text = quickDraft.trim()
                        if (text.isNotEmpty() && chat != null) QuickReplyAddAction(quickReplies, quickDraftState, quickItemsState, chat, scope)()
                        else if (text.isNotEmpty()) {
                            // The trimmed text is added, the list is reread from the store, and
                            // the draft is cleared. Example: "  On my way " is stored as "On my
                            // way".
                            quickReplies.add(text)
                            quickItems = quickReplies.list()
                            quickDraft = ""
                            chat?.let { repo ->
                                val items = quickItems
                                scope.launch { runCatching { repo.updateQuickReplies(items) } }
                            }
                        }
                    },
                    enabled = quickDraft.isNotBlank()
                ) { Text("Add") }
            },
            dismissButton = {
                TextButton(onClick = QuickRepliesCloseAction(quickRepliesOpenState)) { Text("Done") }
            },
            title = { Text("Quick replies") },
            text = {
                Column {
                    Text("Tap a reply in chat to insert it into the composer.")
                    Spacer(modifier = Modifier.height(8.dp))
                    // One row per stored reply. Each remove handler captures that row's string and
                    // passes it to QuickReplyRemoveAction or quickReplies.remove.
                    for (reply in quickItems) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(reply, modifier = Modifier.weight(1f))
                            IconButton(onClick = {
                                if (chat != null) return@IconButton QuickReplyRemoveAction(quickReplies, reply, quickItemsState, chat, scope)()
                                quickReplies.remove(reply)
                                quickItems = quickReplies.list()
                                chat?.let { repo ->
                                    val items = quickItems
                                    scope.launch { runCatching { repo.updateQuickReplies(items) } }
                                }
                            }) {
                                Icon(Icons.Default.Delete, contentDescription = "Remove")
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // The draft's blankness controls whether Add is enabled; edits pass through
                    // QuickDraftUpdateAction.
                    OutlinedTextField(
                        value = quickDraft,
                        onValueChange = QuickDraftUpdateAction(quickDraftState),
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("New quick reply") },
                        singleLine = true
                    )
                }
            }
        )
    }

    if (awayEditor) {
        // With a chat repository, Save goes through AwayGreetingSaveAction. Without one, the
        // message is stored and each hour is stored only if it parses as an integer, then both
        // fields are reset from the store. Example: start "9a" fails toIntOrNull, so the store
        // keeps its old hour and the field shows that hour again.
        AlertDialog(
            onDismissRequest = AwayEditorCloseAction(awayEditorState),
            confirmButton = {
                TextButton(onClick = {
                    if (chat != null) return@TextButton AwayGreetingSaveAction(awayGreeting, awayMessageState, workStartState, workEndState, chat, scope, awayEditorState)()
                    awayGreeting.awayMessage = awayMessage
                    workStart.toIntOrNull()?.let { awayGreeting.workStartHour = it }
                    workEnd.toIntOrNull()?.let { awayGreeting.workEndHour = it }
                    workStart = awayGreeting.workStartHour.toString()
                    workEnd = awayGreeting.workEndHour.toString()
                    chat?.let { repo ->
                        scope.launch { runCatching { repo.updateBusinessAutomation(awayGreeting.toDto()) } }
                    }
                    awayEditor = false
                }) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = AwayEditorCloseAction(awayEditorState)) { Text("Cancel") }
            },
            title = { Text("Away message") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Message edits go through AwayMessageLimitAction rather than a plain setter.
                    OutlinedTextField(
                        value = awayMessage,
                        onValueChange = AwayMessageLimitAction(awayMessageState),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Message") },
                        minLines = 3
                    )
                    // The hour fields appear only while the work-hours schedule is on. Save still
                    // writes the hour text when they are hidden.
                    if (scheduleEnabled) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(
                                value = workStart,
                                onValueChange = { workStart = it },
                                modifier = Modifier.weight(1f),
                                label = { Text("Start hour") },
                                singleLine = true
                            )
                            OutlinedTextField(
                                value = workEnd,
                                onValueChange = { workEnd = it },
                                modifier = Modifier.weight(1f),
                                label = { Text("End hour") },
                                singleLine = true
                            )
                        }
                    }
                }
            }
        )
    }

    if (greetingEditor) {
        // With a chat repository, Save goes through GreetingSave. Otherwise the typed text is
        // written to the store, and the dialog closes on Save, Cancel or an outside tap.
        AlertDialog(
            onDismissRequest = { greetingEditor = false },
            confirmButton = {
                TextButton(onClick = {
                    if (chat != null) return@TextButton GreetingSave(awayGreeting, greetingMessageState, chat, scope, greetingEditorState)()
                    awayGreeting.greetingMessage = greetingMessage
                    chat?.let { repo ->
                        scope.launch { runCatching { repo.updateBusinessAutomation(awayGreeting.toDto()) } }
                    }
                    greetingEditor = false
                }) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { greetingEditor = false }) { Text("Cancel") }
            },
            title = { Text("Greeting message") },
            text = {
                OutlinedTextField(
                    value = greetingMessage,
                    onValueChange = { greetingMessage = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Message") },
                    minLines = 3
                )
            }
        )
    }
}

/**
 * Sends the business automation fields given (the others stay as the server has them) and drops a failed
 * sync: the local store keeps its value.
 */
internal fun syncAutomation(
    chat: ChatRepository,
    scope: CoroutineScope,
    awayEnabled: Boolean? = null,
    awayMessage: String? = null,
    scheduleEnabled: Boolean? = null,
    workStart: Int? = null,
    workEnd: Int? = null,
    greetingEnabled: Boolean? = null,
    greetingMessage: String? = null,
    quickReplies: List<String>? = null,
) {
    // An away DTO is built only when at least one away field is given. Example: only workEnd = 18
    // yields an AwayAutomationDto whose other fields are null; with no away fields, away is null.
    val away = if (listOf(awayEnabled, awayMessage, scheduleEnabled, workStart, workEnd).any { it != null }) {
        AwayAutomationDto(
            enabled = awayEnabled,
            message = awayMessage,
            scheduleEnabled = scheduleEnabled,
            workStartHour = workStart,
            workEndHour = workEnd,
        )
    } else null
    // The greeting DTO follows the same rule: null unless the enabled flag or the message is
    // given.
    val greeting = if (greetingEnabled != null || greetingMessage != null) {
        GreetingAutomationDto(enabled = greetingEnabled, message = greetingMessage)
    } else null
    // The update is launched and the function returns at once. A failure is caught by runCatching,
    // so the caller gets no result either way.
    scope.launch { runCatching { chat.updateBusinessAutomation(away, greeting, quickReplies) } }
}

/** Saves "Keep chats archived" locally and to the server; a failed sync offers a retry. */
internal fun applyKeepArchivedPref(
    prefs: SettingsPrefs,
    social: SocialRepository,
    scope: CoroutineScope,
    keepArchived: MutableState<Boolean>,
    archivePrefsError: MutableState<String?>,
    archivePrefsRetryKind: MutableState<String?>,
    archivePrefsRetryTarget: MutableState<Boolean?>,
    archivePrefsSoftKeep: MutableState<String?>,
    archivePrefsBusy: MutableState<Boolean>,
    archivePrefsBusyKind: MutableState<String?>,
    enabled: Boolean,
) {
    // Same flow as the screen's saveKeepArchived, but it writes through the MutableState holders
    // so the screen sees the change. Because a repository is always present here, busy is always
    // set and a sync always runs.
    keepArchived.value = enabled
    prefs.keepChatsArchived = enabled
    archivePrefsBusy.value = true
    archivePrefsBusyKind.value = "keep"
    archivePrefsError.value = null
    // The error was cleared above, so a failure here always shows a fresh message and refills the
    // retry slot with this value.
    scope.launch {
        runCatching { social.updatePrefs(keepChatsArchived = enabled) }
            .onSuccess {
                archivePrefsRetryKind.value = null
                archivePrefsRetryTarget.value = null
                archivePrefsSoftKeep.value = null
            }
            .onFailure {
                archivePrefsError.value = "Couldn’t sync Keep chats archived"
                archivePrefsRetryKind.value = "keep"
                archivePrefsRetryTarget.value = enabled
                archivePrefsSoftKeep.value = "Kept on this device"
            }
        // Busy and kind are reset after either outcome, which hides the spinner row and brings
        // back the error block's buttons.
        archivePrefsBusy.value = false
        archivePrefsBusyKind.value = null
    }
}

/** Saves "Auto-archive muted chats" locally and to the server; a failed sync offers a retry. */
internal fun applyAutoArchiveMutedPref(
    prefs: SettingsPrefs,
    social: SocialRepository,
    scope: CoroutineScope,
    autoArchiveMuted: MutableState<Boolean>,
    archivePrefsError: MutableState<String?>,
    archivePrefsRetryKind: MutableState<String?>,
    archivePrefsRetryTarget: MutableState<Boolean?>,
    archivePrefsSoftKeep: MutableState<String?>,
    archivePrefsBusy: MutableState<Boolean>,
    archivePrefsBusyKind: MutableState<String?>,
    muted: Boolean,
) {
    // Same flow as applyKeepArchivedPref, for the muted preference with kind "auto". Both helpers
    // share the same busy, error and retry holders, so the sync that finishes last decides what is
    // shown.
    autoArchiveMuted.value = muted
    prefs.autoArchiveMutedChats = muted
    archivePrefsBusy.value = true
    archivePrefsBusyKind.value = "auto"
    archivePrefsError.value = null
    scope.launch {
        runCatching { social.updatePrefs(autoArchiveMuted = muted) }
            .onSuccess {
                archivePrefsRetryKind.value = null
                archivePrefsRetryTarget.value = null
                archivePrefsSoftKeep.value = null
            }
            .onFailure {
                archivePrefsError.value = "Couldn’t sync Auto-archive muted"
                archivePrefsRetryKind.value = "auto"
                archivePrefsRetryTarget.value = muted
                archivePrefsSoftKeep.value = "Kept on this device"
            }
        archivePrefsBusy.value = false
        archivePrefsBusyKind.value = null
    }
}

/** Resends the archive preference a failed sync left in the retry slot ("auto", else keep-archived). */
internal fun retryArchivePrefs(
    archivePrefsRetryTarget: MutableState<Boolean?>,
    archivePrefsRetryKind: MutableState<String?>,
    prefs: SettingsPrefs,
    social: SocialRepository,
    scope: CoroutineScope,
    autoArchiveMuted: MutableState<Boolean>,
    archivePrefsError: MutableState<String?>,
    archivePrefsSoftKeep: MutableState<String?>,
    archivePrefsBusy: MutableState<Boolean>,
    archivePrefsBusyKind: MutableState<String?>,
    keepArchived: MutableState<Boolean>,
) {
    // Nothing happens when no value is waiting in the retry slot.
    val target = archivePrefsRetryTarget.value ?: return
    // Only "auto" picks the muted preference; "keep", null or any other kind resends
    // keep-archived. The called helper clears the error at the start, then either empties the slot
    // or refills it with the same value.
    if (archivePrefsRetryKind.value == "auto") {
        applyAutoArchiveMutedPref(
            prefs, social, scope, autoArchiveMuted, archivePrefsError, archivePrefsRetryKind,
            archivePrefsRetryTarget, archivePrefsSoftKeep, archivePrefsBusy, archivePrefsBusyKind, target,
        )
    } else {
        applyKeepArchivedPref(
            prefs, social, scope, keepArchived, archivePrefsError, archivePrefsRetryKind,
            archivePrefsRetryTarget, archivePrefsSoftKeep, archivePrefsBusy, archivePrefsBusyKind, target,
        )
    }
}

/**
 * Reads the shared archive busy flag through its holder.
 */
internal fun isArchivePrefsBusy(s: MutableState<Boolean>): Boolean = s.value

internal fun isClearingAll(s: MutableState<Boolean>): Boolean = s.value

/**
 * Plain setter for a screen flag holder. Writing the value triggers recomposition of every reader
 * of that state, which shows or hides the matching dialog.
 */
internal fun setClearAllConfirm(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setAwayEditor(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setGreetingEditor(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setFontPicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setThemePicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setListSortPicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setWallpaperPicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setWallpaperPickerError(s: MutableState<String?>, v: String?) { s.value = v }

internal fun setBubbleThemePicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setBubbleThemeError(s: MutableState<String?>, v: String?) { s.value = v }

internal fun setEnterSend(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setGreetingEnabled(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setScheduleEnabled(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setHistoryInfo(s: MutableState<Boolean>, v: Boolean) { s.value = v }
