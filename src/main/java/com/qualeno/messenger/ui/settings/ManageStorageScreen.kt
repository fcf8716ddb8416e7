/*
 * Shows how much device storage the messenger's media and cache use, split into seven categories,
 * and lets the user clear one category or all of them. ManageStorageScreen keeps its state in
 * remembered values: refresh runs MediaStorageManager.scan on the IO dispatcher and puts the
 * result in stats, and clearBucket runs a clear and then rescans. Bucket rows and the clear-all
 * button only set a confirmation flag, and the matching AlertDialog's confirm button is what calls
 * clearBucket. The busy flag is set before a clear starts and reset after it ends, and it disables
 * every clear control and the refresh button meanwhile. StorageBucketRow draws one category, and
 * bucketLabel supplies the lower-case names used in progress text and dialog titles.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.MediaStorageBucket
import com.qualeno.messenger.data.MediaStorageManager
import com.qualeno.messenger.data.MediaStorageStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * TopAppBar is an experimental Material 3 API, so the whole screen opts in. The screen starts a
 * scan when it first enters composition and calls onBack only through the back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManageStorageScreen(onBack: () -> Unit) {
    // Passed to every MediaStorageManager call, so scans and clears use the Context this
    // composable sees.
    val context = LocalContext.current
    // Coroutines launched here are tied to this composable and are cancelled when it leaves
    // composition.
    val scope = rememberCoroutineScope()
    // All of these values are kept across recompositions only, so they start over whenever the
    // screen is composed again from scratch. Stats stays null until the first scan finishes, and
    // the first-load spinner depends on that.
    val stats = remember { mutableStateOf<MediaStorageStats?>(null) }
    // True from the start, so the first frame shows the spinner before the LaunchedEffect has
    // called refresh.
    val loading = remember { mutableStateOf(true) }
    val busy = remember { mutableStateOf(false) }
    // When null, the progress row falls back to "Working…".
    val busyLabel = remember { mutableStateOf<String?>(null) }
    // A non-null bucket opens the single-category confirmation dialog at the end of the screen.
    val confirmBucket = remember { mutableStateOf<MediaStorageBucket?>(null) }
    val status = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // When true, opens the clear-all dialog, which calls clearBucket with null.
    val confirmClearAll = remember { mutableStateOf(false) }

    // Rescans storage off the main thread; on failure keeps the last known stats.
    fun refresh() {
        // Both flags are set on the main thread before the coroutine starts, so the refresh button
        // is disabled in the very next frame.
        loading.value = true
        error.value = null
        scope.launch {
            // runCatching turns any exception from the scan into a failure result, so the
            // coroutine always reaches the line that resets loading.
            runCatching { withContext(Dispatchers.IO) { MediaStorageManager.scan(context) } }
                .onSuccess { stats.value = it }
                .onFailure {
                    error.value = "Couldn’t scan storage. Pull refresh or reopen this screen."
                    // Keeps the last stats if there are any. Otherwise it puts in a default
                    // MediaStorageStats, so stats is no longer null and the first-load spinner
                    // gives way to the content and the error text.
                    stats.value = stats.value ?: MediaStorageStats()
                }
            // Runs after success or failure alike, which re-enables the refresh button.
            loading.value = false
        }
    }

    // A null bucket clears every category.
    fun clearBucket(bucket: MediaStorageBucket?) {
        // Setting busy before the launch disables every clear button and both dialogs' buttons at
        // once, so a second tap cannot start another clear.
        busy.value = true
        status.value = null
        error.value = null
        // For example, the Videos bucket gives "Clearing videos…".
        busyLabel.value = if (bucket == null) "Clearing all cache…" else "Clearing ${bucketLabel(bucket)}…"
        scope.launch {
            // Both calls return the number of bytes freed, which the success branch compares
            // against zero.
            runCatching { withContext(Dispatchers.IO) { if (bucket == null) MediaStorageManager.clearAllCache(context) else MediaStorageManager.clearBucket(context, bucket) } }
                .onSuccess { freed ->
                    status.value = if (freed <= 0L) "Nothing to clear in this category" else "Freed ${MediaStorageManager.formatBytes(freed)}"
                    // Rescans so the numbers reflect the clear. If this second scan throws,
                    // getOrElse keeps the current stats and the "Freed" message still shows.
                    stats.value = runCatching { withContext(Dispatchers.IO) { MediaStorageManager.scan(context) } }.getOrElse { stats.value }
                }
                .onFailure {
                    // Stats are left unchanged here because nothing was rescanned.
                    error.value = "Couldn’t clear storage. Try again."
                }
            // Runs after either branch, so the controls are enabled again and the progress row
            // disappears.
            busy.value = false
            busyLabel.value = null
        }
    }

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        refresh()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Manage storage") },
                navigationIcon = { ManageStorageBackButton(onBack, busy).invoke() },
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            Text(
                text = "Cached media, app-private Media folder, and temporary files on this device. Clearing does not delete messages from the server. To clear one chat’s history (and optionally its local media), open the chat → ⋮ → Clear chat. Exports under cache/exports are separate from chat history export share.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(16.dp))

            // Shown only while a clear runs. It stacks above the stats, which stay visible
            // underneath.
            if (busy.value) {
                Row(
                    modifier = Modifier
                        .padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        strokeWidth = 3.dp,
                    )
                    Text(
                        text = busyLabel.value ?: "Working…",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))
            }

            // The centred spinner appears only before any stats exist. Later refreshes keep
            // showing the old numbers while loading is true.
            if (loading.value && stats.value == null) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            } else {
                // The fallback is needed because the else branch can be reached with loading false
                // and stats still null.
                val s = stats.value ?: MediaStorageStats()
                // Floored at 1 so the divisions below never divide by zero. For example,
                // totalBytes 0 gives total 1.
                val total = maxOf(s.totalBytes, 1L)

                // Skipped while a scan is still running, so an empty result is not announced
                // before it is known.
                if (s.totalBytes <= 0L && !loading.value) {
                    Text("Storage looks empty", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "No cached media found yet. Downloaded photos, videos, and exports will appear here.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(12.dp))
                }

                Text(
                    MediaStorageManager.formatBytes(s.totalBytes),
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(
                    "Used by Harbor Chat on this device · media ${MediaStorageManager.formatBytes(s.mediaBytes)} · cache ${MediaStorageManager.formatBytes(s.cacheBytes)}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
                // totalBytes divided by the floored total gives 0 when nothing is stored and 1 for
                // any positive total. For example, 5000 / 5000 = 1.0, so the bar fills completely.
                LinearProgressIndicator(
                    progress = { (s.totalBytes.toFloat() / total).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(20.dp))

                SettingsSectionLabel("Breakdown")

                // Each row's share is measured against the same floored total. A row is enabled
                // only when no clear is running and its own byte count is positive, and tapping it
                // only opens the confirmation dialog.
                StorageBucketRow(
                    title = "Photos",
                    bytes = s.photosBytes,
                    total = total,
                    enabled = !busy.value && s.photosBytes > 0L,
                    onClear = { confirmBucket.value = MediaStorageBucket.Photos },
                )
                StorageBucketRow(
                    title = "Videos",
                    bytes = s.videosBytes,
                    total = total,
                    enabled = !busy.value && s.videosBytes > 0L,
                    onClear = { confirmBucket.value = MediaStorageBucket.Videos },
                )
                StorageBucketRow(
                    title = "Audio",
                    bytes = s.audioBytes,
                    total = total,
                    enabled = !busy.value && s.audioBytes > 0L,
                    onClear = { confirmBucket.value = MediaStorageBucket.Audio },
                )
                StorageBucketRow(
                    title = "Documents",
                    bytes = s.documentsBytes,
                    total = total,
                    enabled = !busy.value && s.documentsBytes > 0L,
                    onClear = { confirmBucket.value = MediaStorageBucket.Documents },
                )
                StorageBucketRow(
                    title = "Exports & backups",
                    bytes = s.exportsBytes,
                    total = total,
                    enabled = !busy.value && s.exportsBytes > 0L,
                    onClear = { confirmBucket.value = MediaStorageBucket.Exports },
                )
                StorageBucketRow(
                    title = "Image cache",
                    bytes = s.imageCacheBytes,
                    total = total,
                    enabled = !busy.value && s.imageCacheBytes > 0L,
                    onClear = { confirmBucket.value = MediaStorageBucket.ImageCache },
                )
                StorageBucketRow(
                    title = "Other",
                    bytes = s.otherBytes,
                    total = total,
                    enabled = !busy.value && s.otherBytes > 0L,
                    onClear = { confirmBucket.value = MediaStorageBucket.Other },
                )

                Spacer(Modifier.height(16.dp))

                // Success text from the last clear. It is cleared when the next clear starts.
                status.value?.let {
                    Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(8.dp))
                }
                // Set by a failed scan or clear, and cleared when either kind of operation starts
                // again.
                error.value?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(8.dp))
                }

                // Disabled when nothing is counted or a clear is running. Tapping only raises the
                // confirmation flag.
                Button(
                    onClick = { confirmClearAll.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && s.totalBytes > 0L,
                ) {
                    // While busy the button is disabled, but this small spinner still shows inside
                    // it next to the label.
                    if (busy.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                    Text("Clear all cached media")
                }
                Spacer(Modifier.height(8.dp))
                // Disabled during a scan as well as during a clear, so two scans are never started
                // from this button at once.
                OutlinedButton(
                    onClick = { refresh() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && !loading.value,
                ) {
                    Text("Refresh numbers")
                }
            }
        }
    }

    // The bytes shown come from the current stats and are 0 when none exist yet. Dismissing by
    // tapping outside is ignored while a clear runs.
    confirmBucket.value?.let { bucket ->
        val s = stats.value
        // bytesFor maps the bucket to its byte count in the stats.
        val bytes = s?.bytesFor(bucket) ?: 0L
        // Also used in clearBucket's progress text, so the dialog title and the progress row name
        // the bucket the same way.
        val label = bucketLabel(bucket)
        AlertDialog(
            onDismissRequest = { if (!busy.value) confirmBucket.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmBucket.value = null
                        clearBucket(bucket)
                    },
                    enabled = !busy.value,
                ) {
                    // Shows a dash when the bucket is counted as empty, but the button stays
                    // enabled and still starts the clear.
                    Text(if (bytes <= 0L) "—" else "Clear")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmBucket.value = null },
                    enabled = !busy.value,
                ) { Text("Cancel") }
            },
            title = { Text("Clear $label?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The "~" size is the count from the last scan, not the amount that will
                    // actually be freed.
                    Text(
                        "This only removes temporary files on this phone (~${MediaStorageManager.formatBytes(bytes)}). Chat messages stay on the server until you use Clear chat.",
                    )
                    // Extra note shown only for the exports bucket.
                    if (bucket == MediaStorageBucket.Exports) {
                        Text(
                            "Clears cached export/backup files. Does not undo a share you already sent.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
        )
    }

    // The same dismiss-while-busy rule applies as for the single-category dialog. Confirming
    // closes the dialog before clearBucket(null) sets busy.
    if (confirmClearAll.value) {
        val s = stats.value
        AlertDialog(
            onDismissRequest = { if (!busy.value) confirmClearAll.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmClearAll.value = false
                        clearBucket(null)
                    },
                    enabled = !busy.value,
                ) {
                    Text("Clear")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmClearAll.value = false },
                    enabled = !busy.value,
                ) { Text("Cancel") }
            },
            title = { Text("Clear all cached media?") },
            text = {
                Text(
                    "About ${MediaStorageManager.formatBytes(s?.totalBytes ?: 0L)} of photos, videos, audio, documents, exports, and image cache will be removed from this device. Messages are not deleted from the server.",
                )
            },
        )
    }
}

/**
 * Draws one category as a title, a size line, a clear button and a bar showing its share of total.
 */
@Composable
private fun StorageBucketRow(
    title: String,
    bytes: Long,
    total: Long,
    enabled: Boolean,
    onClear: () -> Unit,
) {
    // For example, bytes 250 with total 1000 gives 0.25. The clamp holds the bar at 1 if a bucket
    // somehow exceeds total, and a total of 0 or less gives an empty bar.
    val fraction = if (total <= 0L) 0f else (bytes.toFloat() / total).coerceIn(0f, 1f)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall)
                // Zero or negative byte counts read "Empty" instead of a formatted size.
                Text(
                    if (bytes <= 0L) "Empty" else MediaStorageManager.formatBytes(bytes),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The caller decides enabled, so this row cannot tell a busy screen from an empty
            // bucket.
            TextButton(onClick = onClear, enabled = enabled) {
                Text(if (bytes <= 0L) "—" else "Clear")
            }
        }
        Spacer(Modifier.height(4.dp))
        LinearProgressIndicator(
            progress = { fraction },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * A when used as an expression must cover every case. Adding a new MediaStorageBucket without a
 * label here stops the code from compiling.
 */
private fun bucketLabel(bucket: MediaStorageBucket): String = when (bucket) {
    MediaStorageBucket.Photos -> "photos"
    MediaStorageBucket.Videos -> "videos"
    MediaStorageBucket.Audio -> "audio"
    MediaStorageBucket.Documents -> "documents"
    MediaStorageBucket.Exports -> "exports & backups"
    MediaStorageBucket.ImageCache -> "image cache"
    MediaStorageBucket.Other -> "other cache files"
}
