/*
 * Drives a settings screen's backup action. Invoking it puts the shared UI state into a busy mode
 * with step-labelled progress, then runs the export in the given scope. The caller passes in every
 * MutableState, so the screen and the later refreshStatus call read and write the same values. On
 * success, the response metadata goes into both state and SettingsPrefs, any snapshot JSON is
 * written locally on the IO dispatcher, and refreshStatus reloads the status fields. On failure,
 * only the error is set and progress is cleared.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.BackupListItemDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Runs a cloud backup, stores the returned metadata and snapshot locally, then refreshes the status.
internal class ChatBackupStartAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val busyAction: MutableState<String?>,
    private val error: MutableState<String?>,
    private val verifySummary: MutableState<String?>,
    private val progressLabel: MutableState<String?>,
    private val progressFraction: MutableFloatState,
    private val status: MutableState<String?>,
    private val chat: ChatRepository,
    private val includeVideos: MutableState<Boolean>,
    private val prefs: SettingsPrefs,
    private val lastAt: MutableState<String?>,
    private val sizeBytes: MutableState<Long>,
    private val frequency: MutableState<String>,
    private val due: MutableState<Boolean>,
    private val context: Context,
    private val statusLoading: MutableState<Boolean>,
    private val lastLabel: MutableState<String?>,
    private val lastRelative: MutableState<String?>,
    private val backupCount: MutableState<Int>,
    private val statusMessage: MutableState<String?>,
    private val restoreHint: MutableState<String?>,
    private val emptyHint: MutableState<String>,
    private val localExportHint: MutableState<String>,
    private val identityNote: MutableState<String>,
    private val busyHint: MutableState<String>,
    private val selectHint: MutableState<String>,
    private val driveStatus: MutableState<String>,
    private val softFailHint: MutableState<String>,
    private val canRestore: MutableState<Boolean>,
    private val googleDriveNote: MutableState<String>,
    private val backups: MutableState<List<BackupListItemDto>>,
    private val selectedBackupId: MutableState<Long?>,
) : () -> Unit {
    // The class implements () -> Unit, so an instance can be passed wherever a no-argument
    // callback is expected. Everything before launch runs synchronously on the caller's thread, so
    // the busy flag and the first progress step are set before any export work starts.
    override fun invoke() {
        busy.value = true
        busyAction.value = "backup"
        // Clears the earlier error, verify and status text so it cannot linger beside the new run.
        error.value = null
        verifySummary.value = null
        progressLabel.value = "1/3 Preparing chat snapshot…"
        progressFraction.floatValue = 0.2f
        status.value = null
        scope.launch {
            // Any exception thrown by the export call lands in onFailure below instead of escaping
            // the coroutine.
            runCatching {
                progressLabel.value = "2/3 Uploading to Brightpost cloud…"
                progressFraction.floatValue = 0.55f
                chat.backupExport(true, includeVideos.value)
            }.onSuccess { response ->
                progressLabel.value = "3/3 Saving local copy…"
                progressFraction.floatValue = 0.9f
                // Each value prefers the nested backup object, then the top-level field, then
                // keeps the value already shown. For example, a null backup with
                // response.sizeBytes of 2048 gives 2048, while both null keeps the prior size.
                lastAt.value = response.backup?.lastBackupAt ?: response.lastBackupAt ?: lastAt.value
                sizeBytes.value = response.backup?.sizeBytes ?: response.sizeBytes ?: sizeBytes.value
                // Prefs receive the resolved values, so a response without metadata re-saves the
                // old values rather than null.
                prefs.lastBackupAt = lastAt.value
                prefs.lastBackupSizeBytes = sizeBytes.value
                // Frequency and includeVideos change only when the response carries them; a null
                // leaves the current choice in place.
                response.frequency?.let {
                    frequency.value = it
                    prefs.backupFrequency = it
                }
                response.includeVideos?.let {
                    includeVideos.value = it
                    prefs.backupIncludeVideos = it
                }
                // A missing due flag counts as not due.
                due.value = response.due == true
                val snapshotJson = response.getSnapshotJson()
                if (!snapshotJson.isNullOrBlank()) {
                    // A failed snapshot write only sets the error. The success status and the
                    // refresh below still run, so the screen can show a saved backup and an error
                    // together.
                    runCatching {
                        withContext(Dispatchers.IO) {
                            writeChatBackupSnapshot(context, snapshotJson)
                        }
                    }.onFailure { error.value = backupErrorMessage(it) }
                }
                // Built from the resolved size and time, so it reflects the fallbacks applied
                // above.
                status.value =
                    "Backup saved · ${formatBackupSize(sizeBytes.value)} · " +
                        "${formatBackupTime(lastAt.value)} · not Drive"
                progressLabel.value = null
                progressFraction.floatValue = 0f
                // Progress is already reset at this point, so the refresh runs without a step
                // label showing.
                refreshStatus(
                    scope = scope,
                    statusLoading = statusLoading,
                    error = error,
                    chat = chat,
                    prefs = prefs,
                    lastAt = lastAt,
                    sizeBytes = sizeBytes,
                    lastLabel = lastLabel,
                    lastRelative = lastRelative,
                    backupCount = backupCount,
                    statusMessage = statusMessage,
                    restoreHint = restoreHint,
                    emptyHint = emptyHint,
                    localExportHint = localExportHint,
                    identityNote = identityNote,
                    busyHint = busyHint,
                    selectHint = selectHint,
                    driveStatus = driveStatus,
                    softFailHint = softFailHint,
                    canRestore = canRestore,
                    frequency = frequency,
                    includeVideos = includeVideos,
                    due = due,
                    googleDriveNote = googleDriveNote,
                    backups = backups,
                    selectedBackupId = selectedBackupId,
                )
            }.onFailure { throwable ->
                error.value = backupErrorMessage(throwable)
                // Clearing status and progress leaves the error message as the only result of the
                // failed run.
                status.value = null
                progressLabel.value = null
                progressFraction.floatValue = 0f
            }
            // Reached after either the success or the failure branch finishes, which releases the
            // busy flag and the action tag for the next run.
            busy.value = false
            busyAction.value = null
        }
    }
}
