/*
 * Handles a Refresh tap by clearing errorState and then handing every captured state holder to
 * refreshStatus, which loads and fills in the backup status. The handler keeps no state of its own
 * and only holds references shared with the screen, so whatever refreshStatus writes shows up
 * wherever those states are read.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.BackupListItemDto
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor starts with errorState, scope, statusLoading, while the refreshStatus call below
 * passes scope, statusLoading, errorState; the remaining arguments keep the same order. Any change
 * to refreshStatus's parameters must be mirrored here and in ChatBackupActionsLambda.
 */
class ChatBackupRefreshClickLambda(
    private val errorState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val statusLoading: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val prefs: SettingsPrefs,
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
    private val frequency: MutableState<String>,
    private val includeVideos: MutableState<Boolean>,
    private val due: MutableState<Boolean>,
    private val googleDriveNote: MutableState<String>,
    private val backups: MutableState<List<BackupListItemDto>>,
    private val selectedBackupId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // Cleared before the refresh starts so a message from an earlier attempt does not stay on
        // screen.
        setError(errorState, null)
        refreshStatus(
            scope,
            statusLoading,
            errorState,
            chat,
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
        )
    }
}

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
