package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.BackupListItemDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads the backup status in the given scope and copies the result into screen state;
// a failure is shown through the error state instead.
private fun refreshStatus(
    scope: CoroutineScope,
    statusLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    chat: ChatRepository,
    prefs: SettingsPrefs,
    lastAt: MutableState<String?>,
    sizeBytes: MutableState<Long?>,
    lastLabel: MutableState<String>,
    lastRelative: MutableState<String?>,
    backupCount: MutableState<Int>,
    statusMessage: MutableState<String?>,
    restoreHint: MutableState<String?>,
    emptyHint: MutableState<String>,
    localExportHint: MutableState<String>,
    identityNote: MutableState<String>,
    busyHint: MutableState<String?>,
    selectHint: MutableState<String?>,
    driveStatus: MutableState<String>,
    softFailHint: MutableState<String>,
    canRestore: MutableState<Boolean>,
    frequency: MutableState<String>,
    includeVideos: MutableState<Boolean>,
    due: MutableState<Boolean>,
    googleDriveNote: MutableState<String?>,
    backups: MutableState<List<BackupListItemDto>>,
    selectedBackupId: MutableState<Long?>,
) {
    // The work runs after this function returns, so callers see the new state only later; two
    // overlapping refreshes each write their own results, and the one that finishes last wins.
    scope.launch {
        statusLoading.value = true
        // Clear any earlier error up front so a stale message does not stay on screen during or
        // after a successful reload.
        error.value = null
        // runCatching turns any throwable from backupStatus into a Result, so a failed request
        // reaches onFailure instead of leaving the coroutine early.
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
        // Reached after both the success and the failure branch, so the loading flag is dropped
        // whichever way the request ends.
        statusLoading.value = false
    }
}
