/*
 * Formats backup timestamps, sizes and frequency labels for display, turns backup failures into
 * user-facing text, and saves backup preferences. savePrefs writes the chosen frequency and video
 * flag into the screen state and SettingsPrefs before it launches the repository call, so the UI
 * shows the choice at once. On success the returned status goes to applyStatus and a saved hint is
 * built; on failure the old values are restored and backupErrorMessage supplies the error text.
 * The saving flag is set before the coroutine starts and cleared at its end.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.BackupListItemDto
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Null or blank input yields "Never". Any parse or format failure returns the raw input unchanged,
 * so callers always get some text.
 */
internal fun formatBackupTime(iso: String?): String {
    if (iso.isNullOrBlank()) return "Never"
    return runCatching {
        val instant = Instant.parse(iso)
        // The month abbreviation follows the default locale and the hour is converted to the
        // system zone, so the same instant can print differently on different devices.
        val formatter = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.getDefault())
            .withZone(ZoneId.systemDefault())
        val absolute = formatter.format(instant)
        val relative = relativeBackupLabel(instant)
        // The relative part is appended only while a label exists, for example "… (3h ago)".
        if (relative != null) "$absolute ($relative)" else absolute
    }.getOrDefault(iso)
}

/**
 * Returns a coarse age label. It returns null for instants in the future and for instants a week
 * old or older.
 */
internal fun relativeBackupLabel(instant: Instant): String? {
    val minutes = Duration.between(instant, Instant.now()).toMinutes()
    // Negative minutes means the instant lies ahead of the device clock, so no label is shown.
    if (minutes < 0) return null
    return when {
        minutes < 1 -> "just now"
        // Integer division truncates: 59 minutes gives "59m ago", 61 gives "1h ago", and 1500
        // minutes gives "1d ago".
        minutes < 60 -> "${minutes}m ago"
        minutes < 60 * 24 -> "${minutes / 60}h ago"
        minutes < 60 * 24 * 7 -> "${minutes / (60 * 24)}d ago"
        else -> null
    }
}

/**
 * Sizes below 1 MiB use KB with one decimal and larger sizes use MB with two; Locale.US forces a
 * dot as the separator. For example, 1536 bytes gives "1.5 KB", 3145728 gives "3.00 MB", and zero
 * or negative gives "0 B".
 */
internal fun formatBackupSize(bytes: Long): String = when {
    bytes <= 0L -> "0 B"
    bytes < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
    else -> String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024.0))
}

/**
 * Matching ignores case. Any unrecognised value, such as "monthly", maps to "Off".
 */
internal fun labelFrequency(freq: String): String = when (freq.lowercase()) {
    "daily" -> "Daily"
    "weekly" -> "Weekly"
    else -> "Off"
}

/**
 * The checks run top to bottom and the first match wins. So a message containing both "missing"
 * and "network" is shown unchanged rather than replaced by the network text.
 */
internal fun backupErrorMessage(throwable: Throwable): String {
    val msg = ApiError.message(throwable)
    return when {
        msg.isBlank() ->
            "Soft-fail \u00b7 could not complete backup/restore. Check connection \u2014 Retry or Dismiss. " +
                "Drive is not involved."
        // Messages about absent backups, checksums or corruption are shown verbatim.
        msg.contains("No QualeNo cloud backup", ignoreCase = true) -> msg
        msg.contains("checksum", ignoreCase = true) -> msg
        msg.contains("missing", ignoreCase = true) -> msg
        msg.contains("corrupt", ignoreCase = true) -> msg
        // Connection failures are detected by substring, so any message mentioning "timeout" or
        // "network" gets the generic network text.
        msg.contains("Unable to resolve host", ignoreCase = true) ||
            msg.contains("failed to connect", ignoreCase = true) ||
            msg.contains("timeout", ignoreCase = true) ||
            msg.contains("network", ignoreCase = true) ->
            "Network soft-fail \u2014 check connection, tap Retry or Dismiss. Drive is not involved " +
                "(still Missing)."
        // This is an exact match, with case ignored; wording with extra text falls through to the
        // raw message.
        msg.equals("Please check your input.", ignoreCase = true) ->
            "Soft-fail \u00b7 could not complete backup/restore. Check your selection \u2014 Retry or Dismiss."
        else -> msg
    }
}

// Applies the new preferences locally right away and rolls them back if the server call fails.
internal fun savePrefs(
    prefs: SettingsPrefs,
    scope: CoroutineScope,
    frequency: MutableState<String>,
    includeVideos: MutableState<Boolean>,
    prefsSaving: MutableState<Boolean>,
    prefsSavedHint: MutableState<String?>,
    error: MutableState<String?>,
    chat: ChatRepository,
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
    due: MutableState<Boolean>,
    googleDriveNote: MutableState<String>,
    backups: MutableState<List<BackupListItemDto>>,
    selectedBackupId: MutableState<Long?>,
    nextFrequency: String? = null,
    nextIncludeVideos: Boolean? = null,
) {
    // These local aliases point to the same MutableState objects, so writes through them update
    // the caller's state.
    val freq = frequency
    val saving = prefsSaving
    val saved = prefsSavedHint
    val repo = chat
    val newFreq = nextFrequency
    val newIncludeVideos = nextIncludeVideos
    // The old values are captured before any write, so onFailure can restore them.
    val oldFreq = freq.value
    val oldVideos = includeVideos.value
    // A null next value keeps the current one, so a caller can change just one of the two
    // settings.
    val targetFreq = newFreq ?: freq.value
    val targetVideos = newIncludeVideos ?: includeVideos.value
    freq.value = targetFreq
    includeVideos.value = targetVideos
    // The values are persisted locally before the request, and a failure undoes both the state and
    // the prefs.
    prefs.backupFrequency = targetFreq
    prefs.backupIncludeVideos = targetVideos
    saving.value = true
    // Clearing the previous hint and error means only this save's outcome is shown.
    saved.value = null
    error.value = null

    scope.launch {
        runCatching {
            // When the returned status has no backups list, its currentBackup, if any, is used as
            // a one-item list. The saved hint prefers the server's frequency and video flag over
            // the requested ones, for example "Saved · Weekly · videos off".
            repo.backupUpdatePrefs(targetFreq, targetVideos)
        }.fold(
            onSuccess = { st ->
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
                    freq,
                    includeVideos,
                    due,
                    googleDriveNote,
                    backups,
                    selectedBackupId,
                    st.hasBackup,
                    st.lastBackupAt,
                    st.sizeBytes,
                    st.frequency,
                    st.includeVideos,
                    st.due,
                    st.googleDriveNote,
                    st.backups ?: listOfNotNull(st.currentBackup),
                    st.lastBackupLabel,
                    st.lastBackupRelative,
                    st.backupCount,
                    st.statusMessage,
                    st.restoreHint,
                    st.canRestore,
                )
                saved.value = "Saved \u00b7 ${labelFrequency(st.frequency ?: targetFreq)}" +
                    if (st.includeVideos ?: targetVideos) " \u00b7 videos on" else " \u00b7 videos off"
            },
            onFailure = { e ->
                freq.value = oldFreq
                includeVideos.value = oldVideos
                prefs.backupFrequency = oldFreq
                prefs.backupIncludeVideos = oldVideos
                error.value = backupErrorMessage(e)
                saved.value = null
            },
        )
        // This runs after either branch, so the saving indicator clears on both success and
        // failure.
        saving.value = false
    }
}
