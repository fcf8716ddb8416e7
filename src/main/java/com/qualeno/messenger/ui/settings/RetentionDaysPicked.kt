/*
 * Applies a media retention choice whose day count is fixed when the handler is built. The count
 * is written to the screen state and to SettingsPrefs, and the picker state is cleared. A
 * RetentionDaysRescan job is then launched on the shared scope, carrying the snackbar, saving flag
 * and storage-status states it works with.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageStats
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RetentionDaysPicked(
    private val days: Int,
    private val prefs: SettingsPrefs,
    private val scope: CoroutineScope,
    private val retentionDays: MutableState<Int>,
    private val picker: MutableState<String?>,
    private val context: Context,
    private val snackbar: SnackbarHostState,
    private val saving: MutableState<Boolean>,
    private val storageLoading: MutableState<Boolean>,
    private val storageError: MutableState<Boolean>,
    private val honestyDismissed: MutableState<Boolean>,
    private val retryingScan: MutableState<Boolean>,
    private val storageStats: MutableState<MediaStorageStats>,
) : (Boolean) -> Unit {

    /**
     * The selected flag is ignored, so every invocation applies days; with days = 30, both
     * retentionDays and prefs.mediaRetentionDays become 30.
     */
    override fun invoke(selected: Boolean) {
        retentionDays.value = days
        prefs.mediaRetentionDays = days
        picker.value = null
        // The rescan goes in as the launch block, so it runs as its own coroutine in scope rather
        // than inside this callback.
        scope.launch(block = RetentionDaysRescan(days, prefs, context, scope, snackbar, saving, storageLoading, storageError, honestyDismissed, retryingScan, storageStats))
    }
}
