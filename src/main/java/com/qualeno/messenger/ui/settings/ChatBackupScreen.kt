/*
 * Shows a settings screen for cloud chat backups: last-backup details, schedule and video options,
 * the snapshot list, and buttons for backup, local export and restore. All screen state lives in
 * remembered MutableState holders inside the composable. The same holder objects are passed by
 * reference to refreshStatus, which fetches status from the repository and hands it to
 * applyStatus. applyStatus writes the values into the holders and into SettingsPrefs. The backup,
 * export and restore actions each set a shared busy flag before launching in the screen's
 * coroutine scope, and clear it once their Result is handled. Restore goes through a confirmation
 * dialog that needs a selected snapshot id, and a successful backup or restore starts a fresh
 * status load.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.BackupListItemDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Entry composable for the screen. onBack only wires the Back button. onRestoreComplete is
 * optional and is invoked only after a restore succeeds, before the status refresh that follows
 * it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatBackupScreen(
    repo: ChatRepository,
    settingsPrefs: SettingsPrefs,
    onBack: () -> Unit,
    onRestoreComplete: (() -> Unit)? = null,
) {
    // Local aliases for the parameters, used by the actions, helpers and callbacks below.
    val chat = repo
    val prefs = settingsPrefs
    val onAfterRestore = onRestoreComplete
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded from prefs so the last known backup time and size show at once, before the first
    // status response arrives. applyStatus later writes the same values back to prefs, so the two
    // stay in step after each refresh.
    val lastBackupAtState = remember { mutableStateOf(prefs.lastBackupAt) }
    var lastBackupAt by lastBackupAtState
    val lastBackupLabelState = remember { mutableStateOf<String?>(null) }
    var lastBackupLabel by lastBackupLabelState
    val lastBackupRelativeState = remember { mutableStateOf<String?>(null) }
    var lastBackupRelative by lastBackupRelativeState
    val lastBackupSizeBytesState = remember { mutableStateOf(prefs.lastBackupSizeBytes) }
    var lastBackupSizeBytes by lastBackupSizeBytesState
    // Starts at 0 and changes only when a status response carries a non-null backupCount. Until
    // then the size line reads "0 cloud snapshots".
    val lastBackupCountState = remember { mutableStateOf(0) }
    var lastBackupCount by lastBackupCountState
    val statusMessageState = remember { mutableStateOf<String?>(null) }
    var statusMessage by statusMessageState
    val restoreHintState = remember { mutableStateOf<String?>(null) }
    var restoreHint by restoreHintState
    // These hint texts are defaults. applyStatus replaces each one only when the server sends a
    // non-blank value, so the default stays visible if the field is missing or blank.
    val emptyHintState = remember {
        mutableStateOf("No Brightwave cloud snapshots yet. Tap Back up now.")
    }
    var emptyHint by emptyHintState
    val localExportHintState = remember {
        mutableStateOf("Export & share saves a local JSON file you can keep offline on this device.")
    }
    var localExportHint by localExportHintState
    val identityNoteState = remember {
        mutableStateOf("Brightwave cloud only — phone, @username, recovery email, wallet, and linked devices stay.")
    }
    var identityNote by identityNoteState
    val busyHintState = remember {
        mutableStateOf("Soft-fail busy OK — wait for Busy · Backing up… / Restoring… to finish. Do not close mid-restore.")
    }
    var busyHint by busyHintState
    val selectHintState = remember {
        mutableStateOf("Empty soft-fail OK — select a snapshot radio, then Restore. Leave none selected only if cancelling.")
    }
    var selectHint by selectHintState
    // Written by applyStatus from canRestore, or from the response's success flag when canRestore
    // is absent.
    val canRestoreState = remember { mutableStateOf(false) }
    // Frequency and video choice start from prefs and are overwritten by a status response only
    // when it carries a value.
    val frequencyState = remember { mutableStateOf(prefs.backupFrequency) }
    var frequency by frequencyState
    val includeVideosState = remember { mutableStateOf(prefs.backupIncludeVideos) }
    var includeVideos by includeVideosState
    val dueState = remember { mutableStateOf(false) }
    var due by dueState
    val googleDriveNoteState = remember {
        mutableStateOf("Google Drive is out of scope — Brightwave cloud backup only.")
    }
    val softFailHintState = remember {
        mutableStateOf("Empty snapshots or network errors are soft-fail — Retry or Dismiss.")
    }
    var softFailHint by softFailHintState
    val driveStatusState = remember { mutableStateOf("wontfix") }
    // The snapshot list and the selected id are replaced together in applyStatus, which keeps the
    // selection pointing at a listed id or at the first entry.
    val backupsState = remember { mutableStateOf<List<BackupListItemDto>>(emptyList()) }
    var backups by backupsState
    val selectedBackupIdState = remember { mutableStateOf<Long?>(null) }
    var selectedBackupId by selectedBackupIdState
    // The busy flag is shared by backup, export and restore. It disables their buttons and the
    // pref controls, and blocks closing the restore dialog, so only one of these runs at a time.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    // Records which action set busy ("backup", "export" or "restore"), so only that button
    // switches to its busy label.
    var busyAction by remember { mutableStateOf<String?>(null) }
    // Starts true so the first-load block appears before the LaunchedEffect's refresh has begun.
    val statusLoadingState = remember { mutableStateOf(true) }
    var statusLoading by statusLoadingState
    val prefsSavingState = remember { mutableStateOf(false) }
    var prefsSaving by prefsSavingState
    val prefsSavedHintState = remember { mutableStateOf<String?>(null) }
    var prefsSavedHint by prefsSavedHintState
    var progressLabel by remember { mutableStateOf<String?>(null) }
    // A value of 0 means an indeterminate progress bar (see the busy progress section). Backup and
    // restore start at 0.1 and set 1 on success.
    var progressFraction by remember { mutableFloatStateOf(0f) }
    // Holds the success text of the last backup or export. It is replaced by the next success and
    // is not cleared when an action starts.
    var status by remember { mutableStateOf<String?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // Opens the restore dialog. It also decides where the error shows: inline on the screen when
    // false, inside the dialog when true.
    var confirmRestore by remember { mutableStateOf(false) }
    // Selection problem shown only inside the dialog, such as pressing Restore with no snapshot
    // picked. It is cleared when a row is picked or the dialog is cancelled.
    var restoreSelectError by remember { mutableStateOf<String?>(null) }
    var verifySummary by remember { mutableStateOf<String?>(null) }

    // A frequency choice is saved on the server (SavePrefsIfIdle: dropped while busy or saving).
    fun savePrefsIfIdle(key: String) = SavePrefsIfIdle(
        key, busyState, prefsSavingState, prefs, scope, frequencyState, includeVideosState, prefsSavedHintState,
        errorState, chat, lastBackupAtState, lastBackupSizeBytesState, lastBackupLabelState, lastBackupRelativeState,
        lastBackupCountState, statusMessageState, restoreHintState, emptyHintState,
        localExportHintState, identityNoteState, busyHintState, selectHintState,
        driveStatusState, softFailHintState, canRestoreState, dueState, googleDriveNoteState,
        backupsState, selectedBackupIdState,
    ).invoke()

    // With the Unit key this runs once when the screen enters composition. refreshStatus launches
    // its own coroutine in the remembered scope, so this block returns right away.
    LaunchedEffect(Unit) {
        refreshStatus(
            scope, statusLoadingState, errorState,
            chat, prefs,
            lastBackupAtState, lastBackupSizeBytesState, lastBackupLabelState, lastBackupRelativeState,
            lastBackupCountState, statusMessageState, restoreHintState, emptyHintState,
            localExportHintState, identityNoteState, busyHintState, selectHintState,
            driveStatusState, softFailHintState, canRestoreState, frequencyState,
            includeVideosState, dueState, googleDriveNoteState, backupsState, selectedBackupIdState,
        )
    }

    // The Refresh action is disabled while busy or while prefs are saving. It does not check
    // statusLoading, so it can start a refresh while another is still running.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Chat backup") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Back") }
                },
                actions = {
                    TextButton(
                        onClick = {
                            refreshStatus(
                                scope, statusLoadingState, errorState,
                                chat, prefs,
                                lastBackupAtState, lastBackupSizeBytesState, lastBackupLabelState, lastBackupRelativeState,
                                lastBackupCountState, statusMessageState, restoreHintState, emptyHintState,
                                localExportHintState, identityNoteState, busyHintState, selectHintState,
                                driveStatusState, softFailHintState, canRestoreState, frequencyState,
                                includeVideosState, dueState, googleDriveNoteState, backupsState, selectedBackupIdState,
                            )
                        },
                        enabled = !busy && !prefsSaving,
                    ) { Text("Refresh") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // --- Status ---
            Text("Last backup", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            // The main line picks the first available text: the server label, then the relative
            // text, then the formatted timestamp, then the never-backed-up fallback. For example,
            // with no label and a relative text of "5 min ago", it reads "Last backup 5 min ago".
            Spacer(Modifier.height(6.dp))
            val lastDisplay = lastBackupLabel
                ?: lastBackupRelative?.let { "Last backup $it" }
                ?: if (!lastBackupAt.isNullOrBlank()) formatBackupTime(lastBackupAt)
                else "Empty soft-fail OK — never backed up to Brightwave cloud"
            Text(
                text = lastDisplay,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The formatted timestamp is shown as a secondary line whenever one exists, whichever
            // source the main line used.
            if (!lastBackupAt.isNullOrBlank()) {
                Text(
                    text = formatBackupTime(lastBackupAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Example: with a size of 0 and a count of 3 the line reads "Size: — · 3 cloud
            // snapshots". With a count of 1 the plural "s" is dropped, giving "1 cloud snapshot".
            val sizeLine = buildString {
                if (lastBackupSizeBytes > 0) {
                    append("Size: ")
                    append(formatBackupSize(lastBackupSizeBytes))
                } else {
                    append("Size: —")
                }
                if (lastBackupCount > 0) {
                    append(" · ")
                    append("$lastBackupCount cloud snapshot")
                    append(if (lastBackupCount == 1) "" else "s")
                } else {
                    append(" · 0 cloud snapshots")
                }
            }
            Text(
                sizeLine,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // statusMessage is overwritten on every status apply, so this line disappears when the
            // server stops sending it.
            statusMessage?.let { msg ->
                Spacer(Modifier.height(4.dp))
                Text(
                    msg,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                identityNote,
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                softFailHint,
                modifier = Modifier.padding(top = 2.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // due is true only when the last status response said so explicitly, because
            // applyStatus maps null to false.
            if (due) {
                Spacer(Modifier.height(4.dp))
                Text(
                    "Scheduled backup is due — tap Back up now",
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.height(16.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))

            // --- Backup target ---
            Text("Backup to", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            Text("Brightwave cloud", style = MaterialTheme.typography.bodyLarge)
            Text(
                "Account-bound snapshot with SHA-256 checksum. " +
                    "Stored on Brightwave — not a third-party Drive product.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(12.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))

            // --- Busy loading (first status load, nothing to show yet) ---
            if (statusLoading &&
                backups.isEmpty() &&
                lastBackupAt == null &&
                error == null
            ) {
                Text(
                    "Busy · loading backup status…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                LinearProgressIndicator(Modifier.fillMaxWidth())
                Spacer(Modifier.height(16.dp))
            }

            // --- Error with retry; while the restore dialog is open it shows the error itself ---
            error?.takeIf { !confirmRestore }?.let { err ->
                Text(err, color = MaterialTheme.colorScheme.error)
                Spacer(Modifier.height(6.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Retry clears the error right away, so the inline block goes while the
                    // refresh runs. It is disabled during statusLoading so a retry cannot overlap
                    // a load already in flight.
                    TextButton(
                        onClick = {
                            error = null
                            refreshStatus(
                                scope, statusLoadingState, errorState,
                                chat, prefs,
                                lastBackupAtState, lastBackupSizeBytesState, lastBackupLabelState, lastBackupRelativeState,
                                lastBackupCountState, statusMessageState, restoreHintState, emptyHintState,
                                localExportHintState, identityNoteState, busyHintState, selectHintState,
                                driveStatusState, softFailHintState, canRestoreState, frequencyState,
                                includeVideosState, dueState, googleDriveNoteState, backupsState, selectedBackupIdState,
                            )
                        },
                        enabled = !busy && !prefsSaving && !statusLoading,
                    ) { Text("Retry") }
                    // Dismiss only clears the message and does not reload anything.
                    TextButton(
                        onClick = { error = null },
                        enabled = !busy && !prefsSaving,
                    ) { Text("Dismiss") }
                }
                Spacer(Modifier.height(12.dp))
            }

            // --- Schedule & video toggle ---
            Text("Back up to cloud", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            // Each pair maps the key stored and sent for the frequency to the label shown. The key
            // is also what is compared with frequency to pick the checked radio.
            listOf("off" to "Off", "daily" to "Daily", "weekly" to "Weekly").forEach { (key, label) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !busy && !prefsSaving) {
                            // The row and its radio button both route to savePrefsIfIdle, so a tap
                            // anywhere on the row selects that frequency.
                            savePrefsIfIdle(key)
                        }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The radio checks the busy and saving flags again, besides its enabled flag,
                    // before saving.
                    RadioButton(
                        selected = frequency == key,
                        onClick = {
                            if (!busy && !prefsSaving) {
                                savePrefsIfIdle(key)
                            }
                        },
                        enabled = !busy && !prefsSaving,
                    )
                    Text(label, modifier = Modifier.padding(start = 4.dp))
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                    Text("Include videos")
                    Text(
                        "Videos make backups much larger",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The toggle handler is built from the same state holders as savePrefsIfIdle but
                // is not given busyState. During a backup, export or restore the Switch's enabled
                // flag is what blocks it.
                Switch(
                    checked = includeVideos,
                    onCheckedChange = SavePrefsOnToggle(
                        prefs, scope, frequencyState, includeVideosState, prefsSavingState, prefsSavedHintState, errorState, chat,
                        lastBackupAtState, lastBackupSizeBytesState, lastBackupLabelState, lastBackupRelativeState,
                        lastBackupCountState, statusMessageState, restoreHintState, emptyHintState,
                        localExportHintState, identityNoteState, busyHintState, selectHintState,
                        driveStatusState, softFailHintState, canRestoreState, dueState, googleDriveNoteState,
                        backupsState, selectedBackupIdState,
                    ),
                    enabled = !busy && !prefsSaving,
                )
            }
            // prefsSavedHint is set by the save helpers and is not cleared anywhere on this
            // screen.
            prefsSavedHint?.let { msg ->
                Spacer(Modifier.height(6.dp))
                Text(
                    msg,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }

            Spacer(Modifier.height(16.dp))

            // --- Snapshot list (empty soft-fail) ---
            if (backups.isNotEmpty()) {
                Text("Cloud snapshots", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(4.dp))
                restoreHint?.let { hint ->
                    Text(
                        hint,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(8.dp))
                }
                backups.forEach { backup ->
                    val id = backup.id ?: return@forEach
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = !busy) {
                                selectedBackupId = id
                            }
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(
                            selected = selectedBackupId == id,
                            onClick = { if (!busy) selectedBackupId = id },
                            enabled = !busy,
                        )
                        Column(modifier = Modifier.padding(start = 4.dp)) {
                            Text(
                                formatBackupTime(backup.exportedAt ?: backup.updatedAt),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // Example: sizeBytes null, 4 conversations, 120 messages and
                            // includeVideos false give "<formatted 0 size> · 4 chats · 120 msgs ·
                            // no videos". When includeVideos is null, nothing is appended for it.
                            val detail = buildString {
                                append(formatBackupSize(backup.sizeBytes ?: 0L))
                                backup.conversations?.let { append(" · $it chats") }
                                backup.messages?.let { append(" · $it msgs") }
                                if (backup.includeVideos == false) append(" · no videos")
                            }
                            Text(
                                detail,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
            } else if (!statusLoading && error == null) {
                // Empty snapshot list is normal (soft-fail OK).
                Text("Cloud snapshots", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(4.dp))
                Text(
                    emptyHint,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))
            }

            // --- Busy progress ---
            if (busy || prefsSaving) {
                // A fraction of 0 gives an indeterminate bar. This is what export (which sets 0)
                // and prefs saves show.
                if (progressFraction > 0f) {
                    LinearProgressIndicator(
                        progress = { progressFraction },
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
                Spacer(Modifier.height(8.dp))
                // Copied to a local val so the null check applies to a stable value rather than
                // the delegated property.
                val label = progressLabel
                if (label != null) {
                    Text(label, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(4.dp))
                }
                Text(
                    busyHint,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.height(8.dp))
            }

            // --- Actions ---
            Button(
                onClick = {
                    busy = true
                    busyAction = "backup"
                    progressLabel = "Busy · Backing up…"
                    progressFraction = 0.1f
                    error = null
                    verifySummary = null
                    scope.launch {
                        // backupToCloud wraps every exception in the Result, so the code after
                        // onSuccess/onFailure always runs and busy is always reset.
                        val result = backupToCloud(context, chat, prefs)
                        result.onSuccess { summary ->
                            progressFraction = 1f
                            progressLabel = null
                            status = formatBackupSummaryLabel(summary)
                            // refreshStatus starts a separate coroutine, so busy turns false below
                            // before the refreshed status has arrived.
                            refreshStatus(
                                scope, statusLoadingState, errorState,
                                chat, prefs,
                                lastBackupAtState, lastBackupSizeBytesState, lastBackupLabelState, lastBackupRelativeState,
                                lastBackupCountState, statusMessageState, restoreHintState, emptyHintState,
                                localExportHintState, identityNoteState, busyHintState, selectHintState,
                                driveStatusState, softFailHintState, canRestoreState, frequencyState,
                                includeVideosState, dueState, googleDriveNoteState, backupsState, selectedBackupIdState,
                            )
                        }.onFailure { err ->
                            error = backupErrorMessage(err)
                            progressLabel = null
                            progressFraction = 0f
                        }
                        // This runs after either branch, so a failed backup also unlocks the
                        // screen.
                        busy = false
                        busyAction = null
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text(if (busy && busyAction == "backup") "Busy · Backing up…" else "Back up now") }
            Spacer(Modifier.height(8.dp))

            // The export uses the screen's current includeVideos value, not the one stored in
            // prefs.
            OutlinedButton(
                onClick = {
                    busy = true
                    busyAction = "export"
                    progressLabel = "Busy · Exporting…"
                    progressFraction = 0f
                    error = null
                    scope.launch {
                        // exportAndShare throws when no snapshot comes back. runCatching turns
                        // that into the error text.
                        runCatching { exportAndShare(context, chat, includeVideos) }
                            .onSuccess { status = it }
                            .onFailure { error = backupErrorMessage(it) }
                        // progressFraction was 0 throughout, so only the label and flags need
                        // resetting.
                        progressLabel = null
                        busy = false
                        busyAction = null
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text(if (busy && busyAction == "export") "Busy · Exporting…" else "Export & share") }
            Text(
                localExportHint,
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(8.dp))

            // With an empty list the dialog does not open. The empty hint is shown as the inline
            // error instead, because confirmRestore stays false.
            OutlinedButton(
                onClick = {
                    if (backups.isEmpty()) {
                        error = emptyHint
                    } else {
                        // Errors are cleared before opening so the dialog does not start with a
                        // stale message.
                        error = null
                        restoreSelectError = null
                        confirmRestore = true
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Restore") }

            // --- Empty-list soft-fail copy ---
            if (backups.isEmpty() && !statusLoading) {
                Text(
                    selectHint,
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            status?.let { note ->
                Spacer(Modifier.height(12.dp))
                Text(
                    note,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            // verifySummary is set only by a successful restore and cleared when a backup or
            // restore starts.
            verifySummary?.let { note ->
                Spacer(Modifier.height(8.dp))
                Text(
                    note,
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            if (error == null) {
                Spacer(Modifier.height(8.dp))
            }

            Spacer(Modifier.height(24.dp))
        }
    }

    // onDismissRequest is ignored while busy, so tapping outside the dialog or pressing back
    // cannot close it mid-restore.
    if (confirmRestore) {
        // --- Confirm restore ---
        AlertDialog(
            onDismissRequest = { if (!busy) confirmRestore = false },
            title = { Text("Confirm restore") },
            text = {
                Column {
                    Text(
                        restoreHint
                            ?: "Pick a Brightwave cloud snapshot. Soft-fail busy OK — checksum verified before restore.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        selectHint,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        identityNote,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Progress: 1) verify checksum · 2) restore membership + missing msgs · 3) sync · Drive Missing (not Done)",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The dialog shows its own determinate bar only while busy with a label set.
                    // During a restore that bar starts at 0.1.
                    if (busy && progressLabel != null) {
                        Spacer(Modifier.height(10.dp))
                        LinearProgressIndicator(
                            progress = { progressFraction },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(progressLabel!!, style = MaterialTheme.typography.bodySmall)
                        Text(busyHint, style = MaterialTheme.typography.labelSmall)
                    }
                    Spacer(Modifier.height(12.dp))
                    // The dialog repeats the snapshot rows. Here, picking a row also clears
                    // restoreSelectError, so the prompt disappears once a choice is made.
                    backups.forEach { backup ->
                        val id = backup.id ?: return@forEach
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(enabled = !busy) {
                                    selectedBackupId = id
                                    restoreSelectError = null
                                }
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(
                                selected = selectedBackupId == id,
                                onClick = {
                                    if (!busy) {
                                        selectedBackupId = id
                                        restoreSelectError = null
                                    }
                                },
                                enabled = !busy,
                            )
                            Column(modifier = Modifier.padding(start = 4.dp)) {
                                Text(
                                    formatBackupTime(backup.exportedAt ?: backup.updatedAt),
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                val detail = buildString {
                                    append(formatBackupSize(backup.sizeBytes ?: 0L))
                                    backup.conversations?.let { append(" · $it chats") }
                                    backup.messages?.let { append(" · $it msgs") }
                                    if (backup.includeVideos == false) append(" · no videos")
                                }
                                Text(
                                    detail,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                    // This branch is reached only if the list empties after the dialog has opened,
                    // for example when a refresh returns no snapshots.
                    if (backups.isEmpty()) {
                        Text(emptyHint)
                    }
                    restoreSelectError?.let { selectError ->
                        Spacer(Modifier.height(8.dp))
                        Text(
                            selectError,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Errors set while the dialog is open, such as a failed restore, appear here
                    // with their own Dismiss button.
                    error?.takeIf { confirmRestore }?.let { err ->
                        Spacer(Modifier.height(8.dp))
                        Text(
                            err,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        TextButton(
                            onClick = { error = null },
                            enabled = !busy,
                        ) { Text("Dismiss") }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val backup = backups.find { it.id != null && it.id == selectedBackupId }
                        if (backup == null) {
                            // The lookup fails when the list is empty or the selected id is not
                            // listed. That can happen when applyStatus selected the first entry
                            // and that entry has a null id.
                            restoreSelectError = if (backups.isEmpty()) emptyHint else "Select a snapshot to restore."
                            return@TextButton
                        }
                        restoreSelectError = null
                        busy = true
                        busyAction = "restore"
                        progressLabel = "Busy · Restoring…"
                        progressFraction = 0.1f
                        error = null
                        verifySummary = null
                        scope.launch {
                            // restoreFromCloud returns a Result, so exceptions do not skip the
                            // busy reset below.
                            val result = restoreFromCloud(chat, prefs, backup)
                            result.onSuccess { outcome ->
                                progressFraction = 1f
                                progressLabel = null
                                // On success the dialog closes first, then the callback runs, then
                                // a new status load starts. The summary shows on the main screen
                                // because the dialog is gone.
                                verifySummary = formatRestoreOutcomeLabel(outcome)
                                confirmRestore = false
                                onAfterRestore?.invoke()
                                refreshStatus(
                                    scope, statusLoadingState, errorState,
                                    chat, prefs,
                                    lastBackupAtState, lastBackupSizeBytesState, lastBackupLabelState, lastBackupRelativeState,
                                    lastBackupCountState, statusMessageState, restoreHintState, emptyHintState,
                                    localExportHintState, identityNoteState, busyHintState, selectHintState,
                                    driveStatusState, softFailHintState, canRestoreState, frequencyState,
                                    includeVideosState, dueState, googleDriveNoteState, backupsState, selectedBackupIdState,
                                )
                            }.onFailure { restoreError ->
                                error = "Restore failed: ${restoreError.message ?: "unknown error"}"
                                progressLabel = null
                                progressFraction = 0f
                            }
                            // Reached after both branches, which re-enables the dialog buttons and
                            // lets it be dismissed.
                            busy = false
                            busyAction = null
                        }
                    },
                    enabled = !busy,
                ) { Text(if (busy && busyAction == "restore") "Busy · Restoring…" else "Restore") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        confirmRestore = false
                        restoreSelectError = null
                    },
                    enabled = !busy,
                ) { Text("Cancel") }
            },
        )
    }
}

// applyStatus pushes backup status values into the screen state and the preferences.
internal fun applyStatus(
    prefs: SettingsPrefs,
    lastBackupAtState: androidx.compose.runtime.MutableState<String?>,
    lastBackupSizeState: androidx.compose.runtime.MutableState<Long>,
    lastBackupLabelState: androidx.compose.runtime.MutableState<String?>,
    lastBackupRelativeState: androidx.compose.runtime.MutableState<String?>,
    backupCountState: androidx.compose.runtime.MutableState<Int>,
    statusMessageState: androidx.compose.runtime.MutableState<String?>,
    restoreHintState: androidx.compose.runtime.MutableState<String?>,
    emptyHintState: androidx.compose.runtime.MutableState<String>,
    localExportHintState: androidx.compose.runtime.MutableState<String>,
    identityNoteState: androidx.compose.runtime.MutableState<String>,
    busyHintState: androidx.compose.runtime.MutableState<String>,
    selectHintState: androidx.compose.runtime.MutableState<String>,
    driveStatusState: androidx.compose.runtime.MutableState<String>,
    softFailHintState: androidx.compose.runtime.MutableState<String>,
    canRestoreState: androidx.compose.runtime.MutableState<Boolean>,
    backupFrequencyState: androidx.compose.runtime.MutableState<String>,
    includeVideosState: androidx.compose.runtime.MutableState<Boolean>,
    dueState: androidx.compose.runtime.MutableState<Boolean>,
    googleDriveNoteState: androidx.compose.runtime.MutableState<String>,
    backupListState: androidx.compose.runtime.MutableState<List<BackupListItemDto>>,
    selectedBackupIdState: androidx.compose.runtime.MutableState<Long?>,
    success: Boolean?,
    lastBackupAt: String?,
    fileSizeBytes: Long?,
    backupFrequency: String?,
    includeVideos: Boolean?,
    due: Boolean?,
    googleDriveNote: String?,
    backupList: List<BackupListItemDto>?,
    lastBackupLabel: String? = null,
    lastBackupRelative: String? = null,
    backupCount: Int? = null,
    statusMessage: String? = null,
    restoreHint: String? = null,
    canRestore: Boolean? = null,
    emptyHint: String? = null,
    localExportHint: String? = null,
    identityNote: String? = null,
    busyHint: String? = null,
    selectHint: String? = null,
    driveStatus: String? = null,
    softFailHint: String? = null,
) {
    // The timestamp and size are copied when the server reports success or sends a non-blank time.
    // If success is true but the time is null, state and prefs both become null. Success false
    // with a blank time clears both, and size falls to 0. Success null with a blank time leaves
    // them untouched.
    if (success == true || lastBackupAt?.isNotBlank() == true) {
        lastBackupAtState.value = lastBackupAt
        lastBackupSizeState.value = fileSizeBytes ?: 0L
        prefs.lastBackupAt = lastBackupAt
        prefs.lastBackupSizeBytes = fileSizeBytes ?: 0L
    } else if (success == false) {
        lastBackupAtState.value = null
        lastBackupSizeState.value = 0L
        prefs.lastBackupAt = null
        prefs.lastBackupSizeBytes = 0L
    }

    // Status and labels are overwritten on every call, so passing null clears them.
    statusMessageState.value = statusMessage
    // Unlike the hints below, these are assigned unconditionally, so a response without them
    // removes the lines from the screen.
    lastBackupLabelState.value = lastBackupLabel
    lastBackupRelativeState.value = lastBackupRelative
    restoreHintState.value = restoreHint
    // The count is kept as before when the server omits it.
    if (backupCount != null) {
        backupCountState.value = backupCount
    }
    // Each hint is replaced only by a non-blank value, so the screen's default text survives
    // missing or blank fields.
    if (!emptyHint.isNullOrBlank()) {
        emptyHintState.value = emptyHint
    }
    if (!localExportHint.isNullOrBlank()) {
        localExportHintState.value = localExportHint
    }
    if (!identityNote.isNullOrBlank()) {
        identityNoteState.value = identityNote
    }
    if (!busyHint.isNullOrBlank()) {
        busyHintState.value = busyHint
    }
    if (!selectHint.isNullOrBlank()) {
        selectHintState.value = selectHint
    }
    if (!driveStatus.isNullOrBlank()) {
        driveStatusState.value = driveStatus
    }
    if (!softFailHint.isNullOrBlank()) {
        softFailHintState.value = softFailHint
    }
    if (!googleDriveNote.isNullOrBlank()) {
        googleDriveNoteState.value = googleDriveNote
    }
    // An explicit canRestore wins. Otherwise the success flag stands in, and if both are null the
    // previous value stays.
    if (canRestore != null) {
        canRestoreState.value = canRestore
    } else if (success != null) {
        canRestoreState.value = success
    }
    // The frequency is also written to prefs so the next screen open starts from it.
    if (!backupFrequency.isNullOrBlank()) {
        backupFrequencyState.value = backupFrequency
        prefs.backupFrequency = backupFrequency
    }
    if (includeVideos != null) {
        includeVideosState.value = includeVideos
        prefs.backupIncludeVideos = includeVideos
    }
    // A null due flag counts as not due.
    dueState.value = due == true
    // A null list leaves the current list alone. refreshStatus always passes a list, falling back
    // to an empty one or a single-item one.
    if (backupList != null) {
        backupListState.value = backupList
        // Keep the current selection while it is still listed, otherwise select the first backup.
        if (selectedBackupIdState.value == null || backupList.none { it.id == selectedBackupIdState.value }) {
            // Example: with listed ids 5 and 9, a selection of 9 stays. A selection of 3 or null
            // moves to 5. An empty list sets the selection to null.
            selectedBackupIdState.value = backupList.firstOrNull()?.id
        }
    }
}

// Loads the backup status in the given scope and copies the result into screen state;
// a failure is shown through the error state instead.
internal fun refreshStatus(
    scope: CoroutineScope,
    statusLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    chat: ChatRepository,
    prefs: SettingsPrefs,
    lastAt: MutableState<String?>,
    sizeBytes: MutableState<Long>,
    lastLabel: MutableState<String?>,
    lastRelative: MutableState<String?>,
    backupCount: MutableState<Int>,
    statusMessage: MutableState<String?>,
    restoreHint: MutableState<String?>,
    emptyHint: MutableState<String>,
    localExportHint: MutableState<String>,
    identityNote: MutableState<String>,
    busyHint: MutableState<String>,
    selectHint: MutableState<String>,
    driveStatus: MutableState<String>,
    softFailHint: MutableState<String>,
    canRestore: MutableState<Boolean>,
    frequency: MutableState<String>,
    includeVideos: MutableState<Boolean>,
    due: MutableState<Boolean>,
    googleDriveNote: MutableState<String>,
    backups: MutableState<List<BackupListItemDto>>,
    selectedBackupId: MutableState<Long?>,
) {
    // Launched in the caller's scope so callers such as button handlers need not suspend. The
    // coroutine lives as long as that scope.
    scope.launch {
        // The error is cleared at the start, so a new load always replaces any earlier message.
        statusLoading.value = true
        error.value = null
        // The response's hasBackup is passed as the success argument of applyStatus, so the rules
        // there for a missing time apply to it.
        runCatching { chat.backupStatus() }
            .onSuccess { response ->
                applyStatus(
                    prefs,
                    lastAt,
                    sizeBytes,
                    lastLabel,
                    lastRelative,
                    backupCount,
                    statusMessage,
                    restoreHint,
                    emptyHint,
                    localExportHint,
                    identityNote,
                    busyHint,
                    selectHint,
                    driveStatus,
                    softFailHint,
                    canRestore,
                    frequency,
                    includeVideos,
                    due,
                    googleDriveNote,
                    backups,
                    selectedBackupId,
                    response.hasBackup,
                    response.lastBackupAt,
                    response.sizeBytes,
                    response.frequency,
                    response.includeVideos,
                    response.due,
                    response.googleDriveNote,
                    // Older responses carry only the current backup instead of a list.
                    response.backups ?: listOfNotNull(response.currentBackup),
                    response.lastBackupLabel,
                    response.lastBackupRelative,
                    response.backupCount,
                    response.statusMessage,
                    response.restoreHint,
                    response.canRestore,
                    response.emptyHint,
                    response.localExportHint,
                    response.identityNote,
                    response.busyHint,
                    response.selectHint,
                    response.driveStatus,
                    response.softFailHint,
                )
            }
            .onFailure { error.value = backupErrorMessage(it) }
        // Runs after both success and failure, so the loading indicators and the Retry button are
        // released either way.
        statusLoading.value = false
    }
}

// Runs a cloud backup (the server stores the snapshot), keeps the returned metadata in prefs and a
// local copy of the snapshot, as ChatBackupStartAction does.
private suspend fun backupToCloud(
    context: android.content.Context,
    chat: ChatRepository,
    prefs: SettingsPrefs,
): Result<com.qualeno.messenger.data.api.BackupExportResponse> = runCatching {
    // The first argument is true here and false in exportAndShare. The video flag is read from
    // prefs, not from the screen state.
    val response = chat.backupExport(true, prefs.backupIncludeVideos)
    // The nested backup object is preferred, then the top-level field. If both are missing, the
    // stored value is kept.
    prefs.lastBackupAt = response.backup?.lastBackupAt ?: response.lastBackupAt ?: prefs.lastBackupAt
    prefs.lastBackupSizeBytes = response.backup?.sizeBytes ?: response.sizeBytes ?: prefs.lastBackupSizeBytes
    // The snapshot is written locally only when the response carries non-blank JSON, and the file
    // write runs on the IO dispatcher. Prefs are updated before the write, so a failing write
    // still leaves the new metadata stored while the Result is a failure.
    val snapshotJson = response.getSnapshotJson()
    if (!snapshotJson.isNullOrBlank()) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            writeChatBackupSnapshot(context, snapshotJson)
        }
    }
    response
}

/**
 * Builds "Backup saved · size · time" plus a fixed suffix, using the same nested-then-top-level
 * fallbacks as backupToCloud. A missing size is formatted as 0.
 */
private fun formatBackupSummaryLabel(summary: com.qualeno.messenger.data.api.BackupExportResponse): String =
    "Backup saved · ${formatBackupSize(summary.backup?.sizeBytes ?: summary.sizeBytes ?: 0L)} · " +
        "${formatBackupTime(summary.backup?.lastBackupAt ?: summary.lastBackupAt)} · not Drive"

// Restores the picked cloud snapshot; the new last-backup time is kept in prefs.
private suspend fun restoreFromCloud(
    chat: ChatRepository,
    prefs: SettingsPrefs,
    backup: BackupListItemDto,
): Result<com.qualeno.messenger.data.api.BackupRestoreResponse> = runCatching {
    // The restore request sends both the snapshot id and its uuid.
    val response = chat.backupRestore(backup.id, backup.uuid)
    // The stored time is overwritten only when the response carries one.
    response.lastBackupAt?.let { prefs.lastBackupAt = it }
    response
}

/**
 * Example: no message, checksumOk true and 3 restored conversations give "Backup restored. ·
 * Checksum OK · restored 3 chats".
 */
private fun formatRestoreOutcomeLabel(outcome: com.qualeno.messenger.data.api.BackupRestoreResponse): String {
    val vv = outcome.verify
    return buildString {
        append(outcome.message ?: "Backup restored.")
        // Any checksumOk other than true, including a missing verify block, gives the neutral
        // wording rather than a failure text.
        append(if (vv?.checksumOk == true) " · Checksum OK" else " · Checksum check finished")
        vv?.restoredConversations?.let { append(" · restored $it chats") }
        vv?.messagesUpserted?.let { append(" · upserted $it msgs") }
        vv?.exportedAt?.let { append(" · from ${formatBackupTime(it)}") }
    }
}

// Builds a snapshot without storing it on the server and saves it as a local JSON file.
private suspend fun exportAndShare(
    context: android.content.Context,
    chat: ChatRepository,
    includeVideos: Boolean,
): String {
    // Unlike backupToCloud, this leaves prefs untouched and uses the include-videos value passed
    // in by the caller.
    val response = chat.backupExport(false, includeVideos)
    // error() throws an IllegalStateException when the JSON is null. The button's runCatching
    // turns that into the error text shown.
    val snapshotJson = response.getSnapshotJson() ?: error("The export returned no snapshot.")
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        writeChatBackupSnapshot(context, snapshotJson)
    }
    // The size shown is the JSON string's character count, which differs from the file's byte size
    // when there are multi-byte characters. For example, 2048 characters are passed as 2048.
    return "Exported · ${formatBackupSize(snapshotJson.length.toLong())} saved on this device"
}
