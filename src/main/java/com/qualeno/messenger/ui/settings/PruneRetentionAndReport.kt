/*
 * Runs after a retention period is chosen. The day count decides whether any pruning happens, and
 * the number of bytes freed decides the snackbar text. The prune runs inside withContext, so this
 * function suspends until it finishes, and only then are the timestamp saved and the rescan
 * started.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaRetentionPolicy
import com.qualeno.messenger.data.MediaStorageManager
import com.qualeno.messenger.data.MediaStorageStats
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Applies the chosen retention on the IO dispatcher, reports the result and rescans storage. */
internal suspend fun pruneRetentionAndReport(
    days: Int,
    prefs: SettingsPrefs,
    context: Context,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    saving: MutableState<Boolean>,
    storageLoading: MutableState<Boolean>,
    storageError: MutableState<Boolean>,
    honestyDismissed: MutableState<Boolean>,
    retryingScan: MutableState<Boolean>,
    storageStats: MutableState<MediaStorageStats>,
) {
    // Zero or negative days means Never: nothing is pruned, no prune time is written and storage
    // is not rescanned.
    if (days <= 0) {
        flashSaved(scope, snackbar, saving, "Auto-delete off (Never)")
        return
    }
    val freed = withContext(Dispatchers.IO) {
        MediaStorageManager.applyRetentionPolicy(context, prefs)
    }
    prefs.mediaRetentionLastPruneAtMs = System.currentTimeMillis()
    // For example, freed = 0 shows "will clean on next open" instead of a byte size.
    val msg = if (freed > 0L) {
        "Kept ${MediaRetentionPolicy.label(days)} · freed ${MediaStorageManager.formatBytes(freed)}"
    } else {
        "Kept ${MediaRetentionPolicy.label(days)} · will clean on next open"
    }
    flashSaved(scope, snackbar, saving, msg)
    refreshStorage(
        scope,
        storageLoading,
        storageError,
        honestyDismissed,
        retryingScan,
        context,
        storageStats,
        false,
    )
}
