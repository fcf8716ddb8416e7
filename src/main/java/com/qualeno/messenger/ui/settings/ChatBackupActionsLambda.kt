/*
 * Draws a Refresh text button inside a row slot and wires its click to
 * ChatBackupRefreshClickLambda. The class captures the screen's shared MutableState holders and
 * forwards all of them except busy and prefsSaving, unchanged, to that handler, which does the
 * refreshing. busy and prefsSaving only control the button: it is disabled while either one is
 * true.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.BackupListItemDto
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the composable row-content function type directly, so an instance can be passed where
 * a RowScope content lambda is expected; the rowScope argument itself is not used.
 */
class ChatBackupActionsLambda(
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
    private val busy: MutableState<Boolean>,
    private val prefsSaving: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading busy and prefsSaving here, during composition, makes Compose recompose the
        // button when either one changes, so enabled follows them. A new click handler is built on
        // each recomposition from the same state references.
        TextButton(
            enabled = !isBusy(busy) && !isPrefsSaving(prefsSaving),
            onClick = ChatBackupRefreshClickLambda(
                errorState,
                scope,
                statusLoading,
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
            ),
            content = { Text("Refresh") },
        )
    }
}

/**
 * Returns the current value; because it is called from composition, Compose tracks the read.
 */
private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

private fun isPrefsSaving(prefsSaving: MutableState<Boolean>): Boolean = prefsSaving.value
