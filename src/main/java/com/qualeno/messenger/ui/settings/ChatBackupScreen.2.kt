package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.BackupListItemDto

// applyStatus pushes backup status values into the screen state and the preferences.
private fun applyStatus(
    prefs: SettingsPrefs,
    lastBackupAtState: androidx.compose.runtime.MutableState<String?>,
    lastBackupSizeState: androidx.compose.runtime.MutableState<Long>,
    statusMessageState: androidx.compose.runtime.MutableState<String?>,
    progressTextState: androidx.compose.runtime.MutableState<String?>,
    maxBackupsState: androidx.compose.runtime.MutableState<Int>,
    backupNameState: androidx.compose.runtime.MutableState<String>,
    restoreStatusState: androidx.compose.runtime.MutableState<String>,
    exportPathState: androidx.compose.runtime.MutableState<String>,
    importPathState: androidx.compose.runtime.MutableState<String>,
    cloudAccountState: androidx.compose.runtime.MutableState<String>,
    cloudStatusState: androidx.compose.runtime.MutableState<String>,
    passphraseHintState: androidx.compose.runtime.MutableState<String>,
    lastRestoreAtState: androidx.compose.runtime.MutableState<String?>,
    nextBackupAtState: androidx.compose.runtime.MutableState<String?>,
    autoBackupEnabledState: androidx.compose.runtime.MutableState<Boolean>,
    backupFrequencyState: androidx.compose.runtime.MutableState<String>,
    includeVideosState: androidx.compose.runtime.MutableState<Boolean>,
    wifiOnlyState: androidx.compose.runtime.MutableState<Boolean>,
    backupScheduleState: androidx.compose.runtime.MutableState<String>,
    backupListState: androidx.compose.runtime.MutableState<List<BackupListItemDto>>,
    selectedBackupIdState: androidx.compose.runtime.MutableState<Long?>,
    success: Boolean?,
    lastBackupAt: String?,
    fileSizeBytes: Long?,
    backupFrequency: String?,
    includeVideos: Boolean?,
    wifiOnly: Boolean?,
    backupSchedule: String?,
    backupList: List<BackupListItemDto>?,
    statusMessage: String? = null,
    progressText: String? = null,
    maxBackups: Int? = null,
    backupName: String? = null,
    restoreStatus: String? = null,
    autoBackupEnabled: Boolean? = null,
    exportPath: String? = null,
    importPath: String? = null,
    cloudAccount: String? = null,
    cloudStatus: String? = null,
    passphraseHint: String? = null,
    lastRestoreAt: String? = null,
    nextBackupAt: String? = null,
) {
    // A true success with a null lastBackupAt still overwrites state and prefs with null. A
    // missing size is stored as 0.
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

    // Status and progress are overwritten on every call, so passing null clears them.
    statusMessageState.value = statusMessage
    progressTextState.value = progressText

    if (maxBackups != null) {
        maxBackupsState.value = maxBackups
    }
    // Null or blank strings keep the previous value, so these fields cannot be cleared through
    // this function.
    if (!backupName.isNullOrBlank()) {
        backupNameState.value = backupName
    }
    if (!restoreStatus.isNullOrBlank()) {
        restoreStatusState.value = restoreStatus
    }
    if (!exportPath.isNullOrBlank()) {
        exportPathState.value = exportPath
    }
    if (!importPath.isNullOrBlank()) {
        importPathState.value = importPath
    }
    if (!cloudAccount.isNullOrBlank()) {
        cloudAccountState.value = cloudAccount
    }
    if (!cloudStatus.isNullOrBlank()) {
        cloudStatusState.value = cloudStatus
    }
    if (!passphraseHint.isNullOrBlank()) {
        passphraseHintState.value = passphraseHint
    }
    if (!lastRestoreAt.isNullOrBlank()) {
        lastRestoreAtState.value = lastRestoreAt
    }
    if (!nextBackupAt.isNullOrBlank()) {
        nextBackupAtState.value = nextBackupAt
    }
    if (autoBackupEnabled != null) {
        autoBackupEnabledState.value = autoBackupEnabled
    } else if (success != null) {
        autoBackupEnabledState.value = success
    }
    if (!backupFrequency.isNullOrBlank()) {
        backupFrequencyState.value = backupFrequency
        // Of the backup settings, only frequency and includeVideos are written to prefs. Schedule
        // and wifiOnly live only in screen state.
        prefs.backupFrequency = backupFrequency
    }
    if (includeVideos != null) {
        includeVideosState.value = includeVideos
        prefs.backupIncludeVideos = includeVideos
    }
    // A null wifiOnly resets the switch to false, unlike the other optional fields, which keep
    // their old value when absent.
    wifiOnlyState.value = wifiOnly == true
    if (!backupSchedule.isNullOrBlank()) {
        backupScheduleState.value = backupSchedule
    }
    if (backupList != null) {
        backupListState.value = backupList
        // Keep the current selection while it is still listed, otherwise select the first backup.
        if (selectedBackupIdState.value == null || backupList.none { it.id == selectedBackupIdState.value }) {
            // An empty list sets the selection to null.
            selectedBackupIdState.value = backupList.firstOrNull()?.id
        }
    }
}
