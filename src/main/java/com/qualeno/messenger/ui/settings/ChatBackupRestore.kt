/*
 * Runs a chat-backup restore for the settings screen, stepping a three-stage progress label and
 * fraction in Compose state around the repository call. On success it builds a one-line status and
 * a verification summary from the result's restore and verify sections. It then passes the
 * result's backup fields to applyStatus, with null in the slot between due and backups, clears the
 * restore confirmation and calls refreshStatus. Failures other than cancellation become an error
 * message, and the finally block always resets progress and the busy flags.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.BackupListItemDto

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Restores the picked backup with staged progress, then reapplies and refreshes the backup status.
private suspend fun chatBackupRestore(
    chat: ChatRepository,
    pickId: Long?,
    progressLabel: MutableState<String?>,
    progressFraction: MutableFloatState,
    onAfterRestore: (() -> Unit)?,
    status: MutableState<String?>,
    verifySummary: MutableState<String?>,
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
    confirmRestore: MutableState<Boolean>,
    scope: CoroutineScope,
    statusLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    busyAction: MutableState<String?>,
) {
    try {
        // The checksum stage is a timed display step before any repository work; actual checksum
        // results arrive later in r.verify.
        progressLabel.value = "1/3 Verifying checksum…"
        progressFraction.value = 0.25f
        delay(180)
        progressLabel.value = "2/3 Restoring membership + messages…"
        progressFraction.value = 0.55f
        // pickId may be null and is passed unchanged, so backupRestore decides what a missing pick
        // means.
        val r = chat.backupRestore(pickId)
        progressLabel.value = "3/3 Syncing inbox…"
        progressFraction.value = 0.9f
        delay(120)
        // runCatching stops a throwing callback from turning a finished restore into an error; a
        // null callback is skipped.
        runCatching { onAfterRestore?.invoke() }
        val rr = r.restore
        val vv = r.verify
        var statusLine = buildString {
            append(r.message ?: "Backup restored.")
            rr?.conversations?.let { append(" · $it chats") }
            // The verify count wins whenever present, even at zero, which appends nothing.
            // Example: verify 0 with restore 12 gives no message segment. The restore count is
            // used only when verify has none.
            val verifiedUpserted = vv?.messagesUpserted
            if (verifiedUpserted != null) {
                if (verifiedUpserted > 0) append(" · $verifiedUpserted msgs restored")
            } else {
                rr?.messagesUpserted?.takeIf { it > 0 }?.let { append(" · $it msgs restored") }
            }
            // Example: null message, 3 conversations, verify 40, restore messages 50, media 0
            // gives "Backup restored. · 3 chats · 40 msgs restored · 50 snapshot refs".
            rr?.messages?.let { append(" · $it snapshot refs") }
            rr?.media?.takeIf { it > 0 }?.let { append(" · $it media urls") }
        }
        status.value = statusLine
        verifySummary.value = buildString {
            // Only an explicit true reads as OK; false or a missing verify section both give the
            // neutral wording.
            append(if (vv?.checksumOk == true) "Checksum OK" else "Checksum check finished")
            vv?.restoredConversations?.let { append(" · restored $it chats") }
            vv?.messagesUpserted?.let { append(" · upserted $it msgs") }
            vv?.expectedConversations?.let { append(" (expected $it)") }
            vv?.exportedAt?.let { append(" · from ${formatBackupTime(it)}") }
            append(" · QualeNo cloud (Drive still Missing)")
        }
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
            r.hasBackup,
            r.lastBackupAt,
            r.sizeBytes,
            r.frequency,
            r.includeVideos,
            r.due,
            null,
            r.backups,
            r.lastBackupLabel,
            r.lastBackupRelative,
            r.backupCount,
            r.statusMessage,
            r.restoreHint,
            r.canRestore,
        )
        // Reached only after applyStatus returns, so a failed restore leaves confirmRestore
        // unchanged.
        confirmRestore.value = false
        // A second status load follows the applied result, given the same states plus scope,
        // statusLoading and error.
        refreshStatus(
            scope,
            statusLoading,
            error,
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
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates instead of being caught by the Throwable branch and
        // shown as an error.
        throw e
    } catch (e: Throwable) {
        // Both summaries are cleared so no earlier result stays visible beside the error.
        error.value = backupErrorMessage(e)
        status.value = null
        verifySummary.value = null
    } finally {
        // Runs on success, failure and cancellation alike, so the progress display never stays
        // stuck mid-stage.
        progressLabel.value = null
        progressFraction.value = 0f
        busy.value = false
        busyAction.value = null
    }
}
