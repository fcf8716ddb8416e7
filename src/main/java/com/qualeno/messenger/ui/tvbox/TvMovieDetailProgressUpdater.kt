/*
 * A suspending download-progress callback that writes the copied and total byte counts into shared
 * Compose state on the main dispatcher.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class TvMovieDetailProgressUpdater(
    private val hasKnownLength: MutableState<Boolean>,
    private val progress: MutableFloatState,
    private val downloadMsg: MutableState<String>,
) : suspend (Long, Long?) -> Unit {
    override suspend fun invoke(copied: Long, total: Long?) {
        withContext(Dispatchers.Main.immediate) {
            // A null or zero total means the length is unknown, so only the copied amount is
            // shown. For example, 512000 of 1024000 bytes gives a progress of 0.5 and "500 / 1000
            // KB".
            if (total != null && total > 0L) {
                hasKnownLength.value = true
                // The value is clamped so that a copied count above the total still shows a full
                // bar.
                progress.floatValue = (copied.toFloat() / total.toFloat()).coerceIn(0f, 1f)
                downloadMsg.value = "Downloading… ${copied / 1024} / ${total / 1024} KB"
            } else {
                hasKnownLength.value = false
                downloadMsg.value = "Downloading… ${copied / 1024} KB"
            }
        }
    }
}
