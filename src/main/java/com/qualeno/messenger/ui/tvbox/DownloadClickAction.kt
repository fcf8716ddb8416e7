/*
 * Starts an offline download of a VOD item when invoked as a click handler and reports its course
 * through shared Compose states. After a guard check it resets the progress states, then launches
 * a coroutine that calls TvOfflineDownloader.download. The download's callback updates the
 * progress or message, and the result sets the final message. The downloading flag is cleared at
 * the end of the coroutine.
 */
package com.qualeno.messenger.ui.tvbox

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TvBoxPrefs
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DownloadClickAction(
    private val item: TvVodItem,
    private val local: File?,
    private val scope: CoroutineScope,
    private val downloading: MutableState<Boolean>,
    private val progress: MutableFloatState,
    private val hasKnownLength: MutableState<Boolean>,
    private val downloadMsg: MutableState<String>,
    private val context: Context,
    private val prefs: TvBoxPrefs,
    private val onLibraryChanged: () -> Unit,
    private val localTick: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Repeated clicks during a download, online-only items and already saved files all do
        // nothing.
        if (!downloading.value && item.canDownload && local == null) {
            downloading.value = true
            progress.floatValue = 0f
            hasKnownLength.value = false
            downloadMsg.value = "Downloading…"
            scope.launch {
                when (
                    val r = TvOfflineDownloader.download(
                        context,
                        prefs,
                        item,
                        { read, total ->
                            if (total != null && total > 0) {
                                hasKnownLength.value = true
                                // With a known total, the fraction is clamped to 0..1; for
                                // example, 512 of 2048 bytes gives 0.25.
                                progress.floatValue = (read.toFloat() / total).coerceIn(0f, 1f)
                            } else {
                                hasKnownLength.value = false
                                // Without a usable total, only the byte count is shown, rounded
                                // down to whole KB: 5,000 bytes shows "4 KB".
                                downloadMsg.value = "Downloading… ${read / 1024} KB"
                            }
                        },
                    )
                ) {
                    is TvOfflineDownloader.Result.Ok -> {
                        downloadMsg.value = "Saved offline · ${r.row.bytes / 1024} KB"
                        // Bumping this counter signals to readers that the saved file has changed.
                        localTick.intValue = localTick.intValue + 1
                        onLibraryChanged()
                    }
                    is TvOfflineDownloader.Result.Err -> downloadMsg.value = r.message
                }
                downloading.value = false
            }
        }
    }
}
