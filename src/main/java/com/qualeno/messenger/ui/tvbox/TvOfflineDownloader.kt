/*
 * Checks whether an offline download may start and then saves a single video title for the TV box
 * screens. canDownloadNow checks the offline setting, the network type and a storage cap, and
 * returns a reason for the user or null. download runs on the IO dispatcher. It refuses HLS URLs,
 * runs the same checks and reuses a file that is already stored. Otherwise it streams the response
 * into a .part file, moves that file to .mp4 and records it through TvBoxPrefs. Exceptions raised
 * inside its try block come back as Result.Err with a message.
 */
package com.qualeno.messenger.ui.tvbox

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.qualeno.messenger.data.TvBoxPrefs
import com.qualeno.messenger.data.TvDownloadRow
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads progressive MP4 titles over HTTP into a `.part` file, then moves it into place.
 * HLS (.m3u8) URLs are refused.
 */
object TvOfflineDownloader {

    /**
     * One client serves every download; the 120-second read timeout limits each stalled read, not
     * the whole transfer.
     */
    private val client: OkHttpClient =
        OkHttpClient
            .Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()

    sealed class Result {
        data class Ok(val row: TvDownloadRow) : Result()

        data class Err(val message: String) : Result()
    }

    /**
     * Returns null when a download may start; otherwise it returns the first failed check, in
     * order: setting off, no network, Wi-Fi only, storage cap.
     */
    fun canDownloadNow(
        context: Context,
        prefs: TvBoxPrefs,
    ): String? {
        if (!prefs.offlineEnabled()) return "Offline downloads are off in settings"
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = cm.activeNetwork ?: return "No network"
        val caps = cm.getNetworkCapabilities(net) ?: return "No network"
        val wifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        val cell = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Blocks only a cellular network without Wi-Fi, so other networks such as Ethernet pass
        // even with Wi-Fi only on.
        if (prefs.wifiOnly() && !wifi && cell) return "Wi\u2011Fi only is on \u00b7 connect Wi\u2011Fi"
        val used = prefs.downloads().sumOf { it.bytes }
        // The cap is converted from GB to bytes with Long math, so a cap of 2 is 2147483648 bytes,
        // and reaching it exactly already blocks.
        if (used >= prefs.storageCapGb() * 1024L * 1024L * 1024L) {
            return "Storage cap reached \u00b7 clear downloads or raise cap"
        }
        return null
    }

    suspend fun download(
        context: Context,
        prefs: TvBoxPrefs,
        item: TvVodItem,
        onProgress: (suspend (downloaded: Long, totalOrNull: Long?) -> Unit)? = null,
    ): Result =
        withContext(Dispatchers.IO) {
            val url = item.vodUrl
            // Checked before the gate, so the HLS message appears even when offline downloads are
            // off.
            if (url.contains(".m3u8", ignoreCase = true)) {
                return@withContext Result.Err("HLS packs can\u2019t download yet \u00b7 pick an MP4 title")
            }
            val gate = canDownloadNow(context, prefs)
            if (gate != null) return@withContext Result.Err(gate)

            // An existing local file returns at once, with no network call and no upsert; its size
            // is read from the file.
            val existing = prefs.localPathFor(item.id)
            if (existing != null) {
                val row =
                    TvDownloadRow(
                        id = item.id,
                        title = item.title,
                        path = existing.absolutePath,
                        bytes = existing.length(),
                    )
                return@withContext Result.Ok(row)
            }

            // Both names come from the item id, so repeated downloads of one id reuse the same
            // paths.
            val dest = File(prefs.downloadDir(), "${item.id}.mp4")
            val part = File(prefs.downloadDir(), "${item.id}.part")
            try {
                val req =
                    Request.Builder()
                        .url(url)
                        .header("User-Agent", "ExampleTV/1.0 (Android)")
                        .get()
                        .build()
                client.newCall(req).execute().use { resp ->
                    check(resp.isSuccessful) { "HTTP ${resp.code}" }
                    val body = checkNotNull(resp.body) { "Empty body" }
                    // A zero or unknown length becomes null, which turns off the completion ping.
                    val total = body.contentLength().takeIf { it > 0 }
                    val out = FileOutputStream(part)
                    var written = 0L
                    var lastNotify = 0L
                    out.use { fos ->
                        body.byteStream().use { input ->
                            val buf = ByteArray(64 * 1024)
                            while (true) {
                                // Checked before each read of up to 64 KB; on cancellation the
                                // exception it throws reaches the catch below.
                                coroutineContext.ensureActive()
                                val r = input.read(buf)
                                if (r < 0) break
                                fos.write(buf, 0, r)
                                written += r
                                // Pings after every 256 KB or more, or when the known total is
                                // reached.
                                val shouldPing =
                                    onProgress != null &&
                                        (
                                            written - lastNotify >= 256L * 1024L ||
                                                (total != null && written >= total)
                                        )
                                if (shouldPing) {
                                    lastNotify = written
                                    onProgress.invoke(written, total)
                                }
                            }
                        }
                    }
                    // A last call after the streams close reports the final count, even if it was
                    // just sent.
                    onProgress?.invoke(written, total)
                }
                if (dest.exists()) dest.delete()
                // renameTo can fail, for example across filesystems; copying and then deleting
                // reaches the same end state.
                if (!part.renameTo(dest)) {
                    part.copyTo(dest, overwrite = true)
                    part.delete()
                }
                val row =
                    TvDownloadRow(
                        id = item.id,
                        title = item.title,
                        path = dest.absolutePath,
                        bytes = dest.length(),
                    )
                prefs.upsertDownload(row)
                Result.Ok(row)
            } catch (e: Exception) {
                // Removes the partial file; dest stays unless it was already deleted above.
                part.delete()
                Result.Err(e.message ?: "Download failed")
            }
        }
}
