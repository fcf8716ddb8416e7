/*
 * Wraps one save of backup preferences as a no-argument callback that carries a chosen frequency
 * string. Each instance holds the settings screen's Compose state holders, plus the prefs store,
 * the chat repository and a coroutine scope. On a call it hands all of them to the shared
 * savePrefs function, with value as nextFrequency. The busy and prefsSaving flags are read at call
 * time, not at construction. So a kept instance can be invoked again later, and it acts only if
 * both flags are false at that moment.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.BackupListItemDto
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing () -> Unit lets an instance go wherever a plain click callback is expected. Because
 * value is fixed at construction, each frequency option needs its own instance.
 */
internal class SavePrefsIfIdle(
    private val value: String,
    private val busy: MutableState<Boolean>,
    private val prefsSaving: MutableState<Boolean>,
    private val prefs: SettingsPrefs,
    private val scope: CoroutineScope,
    private val frequency: MutableState<String>,
    private val includeVideos: MutableState<Boolean>,
    private val prefsSavedHint: MutableState<String?>,
    private val error: MutableState<String?>,
    private val chat: ChatRepository,
    private val lastAt: MutableState<String?>,
    private val sizeBytes: MutableState<Long>,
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
    private val due: MutableState<Boolean>,
    private val googleDriveNote: MutableState<String>,
    private val backups: MutableState<List<BackupListItemDto>>,
    private val selectedBackupId: MutableState<Long?>,
) : () -> Unit {

    /**
     * Both flags are checked before anything else. If either is true, invoke returns without
     * writing any state, so a tap during work is dropped rather than queued.
     */
    override fun invoke() {
        // Ignore the change while a backup runs or prefs are still being saved.
        if (!busy.value && !prefsSaving.value) {
            // value is passed as nextFrequency while the frequency holder is also passed, so
            // savePrefs gets both the current state and the requested string.
            savePrefs(
                prefs = prefs,
                scope = scope,
                frequency = frequency,
                includeVideos = includeVideos,
                prefsSaving = prefsSaving,
                prefsSavedHint = prefsSavedHint,
                error = error,
                chat = chat,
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
                due = due,
                googleDriveNote = googleDriveNote,
                backups = backups,
                selectedBackupId = selectedBackupId,
                nextFrequency = value,
            )
        }
    }
}
