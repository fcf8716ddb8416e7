/*
 * Handles confirmation of the clear-all dialog. It hides the dialog, then calls the clear
 * extension on the captured scope with no bucket. It passes along the shared busy, status, error,
 * progress-label and stats states.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageStats
import kotlinx.coroutines.CoroutineScope

private class ConfirmClearAll(
    private val confirmAllState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val statusState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val progressLabelState: MutableState<String?>,
    private val context: Context,
    private val statsState: MutableState<MediaStorageStats?>,
) : () -> Unit {
    override fun invoke() {
        // Lowering the flag first means the dialog is dismissed before the clear call is made.
        confirmAllState.value = false
        // A null bucket clears every bucket
        scope.clear(
            busyState = busyState,
            statusState = statusState,
            errorState = errorState,
            progressLabelState = progressLabelState,
            context = context,
            statsState = statsState,
            bucket = null,
        )
    }
}
