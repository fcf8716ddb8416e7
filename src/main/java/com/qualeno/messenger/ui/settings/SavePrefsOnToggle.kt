/*
 * Turns a Boolean switch callback into a save of backup preferences, forwarding the new checked
 * value as nextIncludeVideos. Each instance stores the prefs store, the chat repository, a
 * coroutine scope and the screen's MutableState holders. On every call it passes each of them
 * unchanged to the shared savePrefs function. Unlike the frequency callback, it takes no fixed
 * choice at construction; the choice arrives as the invoke argument.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.BackupListItemDto
import kotlinx.coroutines.CoroutineScope

/**
 * Typed as (Boolean) -> Unit so an instance can be handed straight to a switch's change callback.
 * One instance serves both on and off, since the new state comes from the argument.
 */
internal class SavePrefsOnToggle(
    private val prefs: SettingsPrefs,
    private val scope: CoroutineScope,
    private val frequency: MutableState<String>,
    private val includeVideos: MutableState<Boolean>,
    private val prefsSaving: MutableState<Boolean>,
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
) : (Boolean) -> Unit {

    /**
     * invoke itself never writes includeVideos, so the new value reaches savePrefs only through
     * nextIncludeVideos.
     */
    override fun invoke(checked: Boolean) {
        // invoke reads neither busy nor prefsSaving, and busy is not even held here, so every call
        // goes straight to savePrefs.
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
            nextIncludeVideos = checked,
        )
    }
}
