/*
 * Turns a chat export payload into a file in the app's cache and hands it to the system share
 * chooser through a FileProvider URI. There are two paths: plain text written to a .txt file, or a
 * ZIP holding chat.txt plus up to 40 media files downloaded on the calling thread. Both paths end
 * in shareFile and return an Outcome. Exceptions are caught with runCatching and turned into
 * readable text by friendlyError. The ZIP path can report progress, and it always delivers the
 * callback on the main looper.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChatExportDto
import com.qualeno.messenger.data.api.ExportMediaDto
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Android-only: writes export files from the API payload and opens the system chooser.
 *
 * **Share semantics**:
 * - Text-only (.txt) — Android writes a cache file then opens the chooser.
 * - ZIP (.zip) built client-side from the text payload and best-effort media list (not a server bundle).
 */
object ChatExportShare {

    const val TEXT_FORMAT_HINT =
        "Without media · .txt · up to ~2,000 recent messages"

    /**
     * The 40-file limit quoted here matches maxMedia in shareMediaZip, so the two must change
     * together.
     */
    const val ZIP_FORMAT_HINT =
        "With media · .zip (chat.txt + up to 40 media files, best-effort)"

    const val WHATSAPP_HONESTY =
        "QualeNo Export chat · Meta Cloud: not connected · inspired by WhatsApp export chat, not WhatsApp export sync."

    const val DIALOG_BODY =
        "Creates a local copy you share with another app (Drive, email, Files). " +
            "This is not a full account backup. " +
            "Media ZIP may skip unavailable files and can take longer on slow networks."

    const val SOFT_EMPTY_TITLE = "Nothing to export yet"

    const val SOFT_EMPTY_BODY =
        "This chat has no exportable messages, or the server returned an empty payload. " +
            "Open the chat, send or receive a message, then try again."

    /**
     * Success carries the banner text shown after sharing. Failure sets empty to true only in the
     * early checks of shareText and shareMediaZip, before any file is written.
     */
    sealed class Outcome {
        data class Success(val banner: String) : Outcome()
        /**
         * @param empty true when the export payload had nothing to share.
         */
        data class Failure(val message: String, val empty: Boolean = false) : Outcome()
    }

    /**
     * Matches lowercase substrings in a fixed order, and the first match wins. For example, a
     * message containing both "timed out" and "401" yields the timeout text. The raw text is
     * ApiError's trimmed message, or the throwable's own message if that is blank.
     */
    fun friendlyError(throwable: Throwable, zip: Boolean): String {
        val raw = ApiError.message(throwable).trim().ifBlank { throwable.message.orEmpty() }
        val lower = raw.lowercase()
        return when {
            lower.contains("timeout") || lower.contains("timed out") ->
                "Export timed out. Try Without media (.txt), or retry on a stronger connection."
            lower.contains("unable to resolve") || lower.contains("failed to connect") ||
                lower.contains("network") || lower.contains("unreachable") ->
                "Network error while exporting. Check your connection and try again."
            lower.contains("401") || lower.contains("unauthenticated") || lower.contains("unauthorized") ->
                "Session expired. Sign in again, then retry export."
            lower.contains("403") || lower.contains("forbidden") ->
                "You don’t have permission to export this chat."
            lower.contains("404") || lower.contains("not found") ->
                "Chat not found. It may have been deleted."
            lower.contains("429") || lower.contains("too many") ->
                "Too many export requests. Wait a moment and try again."
            // Reached only when no keyword above matched, so HTTP-like failures get the same
            // wording for text and ZIP.
            zip ->
                "Couldn’t build the media ZIP" +
                    (if (raw.isNotBlank()) ": $raw" else ".") +
                    " Try Without media (.txt)."
            else ->
                "Couldn’t export chat" +
                    (if (raw.isNotBlank()) ": $raw" else ".")
        }
    }

    fun shareText(context: Context, export: ChatExportDto): Outcome {
        // A null or whitespace-only text returns before touching the cache directory.
        val text = export.text?.takeIf { it.isNotBlank() }
            ?: return Outcome.Failure(
                "Export had no text. Try again, or open the chat and retry.",
                empty = true,
            )
        return runCatching {
            val dir = File(context.cacheDir, "exports").apply { mkdirs() }
            // Replaces each run of characters other than word characters, dots and hyphens with
            // one underscore. For example, "Team chat!.txt" becomes "Team_chat_.txt".
            val base = (export.filename ?: "chat-export.txt").replace(Regex("[^\\w.\\-]+"), "_")
            // Adds the extension only when it is missing, so "notes" becomes "notes.txt". A file
            // with the same name from an earlier export is overwritten.
            val safe = if (base.endsWith(".txt", ignoreCase = true)) base else "$base.txt"
            val file = File(dir, safe)
            file.writeText(text)
            val opened = shareFile(
                context = context,
                file = file,
                mime = "text/plain",
                subject = export.title ?: "Chat export",
            )
            if (!opened) {
                Outcome.Failure(
                    "Couldn’t open the share sheet. Check that a Files or Drive app is installed.",
                    empty = false,
                )
            } else {
                // The count is left out of the banner when messageCount is null, zero or negative.
                val n = export.messageCount ?: 0
                val count = if (n > 0) "${n} messages" else null
                Outcome.Success(count?.let { "Text export ready ($it) · share sheet opened" }
                    ?: "Text export ready · share sheet opened")
            }
        }.getOrElse { Outcome.Failure(friendlyError(it, zip = false), empty = false) }
    }

    fun shareMediaZip(
        context: Context,
        export: ExportMediaDto,
        onProgress: ((done: Int, total: Int) -> Unit)? = null,
    ): Outcome {
        val text = export.text.orEmpty()
        val media = export.media.orEmpty()
        // Fails as empty only when both parts are missing. Blank text with media still builds a
        // ZIP whose chat.txt is empty.
        if (text.isBlank() && media.isEmpty()) {
            return Outcome.Failure(
                "Export was empty. Try Without media (.txt), or open the chat and retry.",
                empty = true,
            )
        }
        return runCatching {
            val dir = File(context.cacheDir, "exports").apply { mkdirs() }
            // Strips .txt, then .zip, so "x.zip.txt" becomes "x" and the archive is "x.zip".
            val baseName = (export.filename ?: "chat-export")
                .replace(Regex("[^\\w.\\-]+"), "_")
                .removeSuffix(".txt")
                .removeSuffix(".zip")
            val zipFile = File(dir, "$baseName.zip")
            val maxMedia = 40
            var added = 0
            val usedNames = HashSet<String>()
            // Items beyond the first 40 are dropped without notice. The list's size is the
            // denominator in both the progress and the banner.
            val mediaList = media.take(maxMedia)
            // The total is at least 1, so an empty media list reports 0/1 rather than 0/0. Calls
            // made off the main thread are posted to it.
            onProgress?.let { cb ->
                if (Looper.myLooper() == Looper.getMainLooper()) cb(0, mediaList.size.coerceAtLeast(1))
                else Handler(Looper.getMainLooper()).post { cb(0, mediaList.size.coerceAtLeast(1)) }
            }
            ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
                // chat.txt
                zip.putNextEntry(ZipEntry("chat.txt"))
                zip.write(text.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
                // media entries (best-effort); progress advances even for skipped items
                mediaList.forEachIndexed { idx, m ->
                    run addMedia@{
                        // A return@addMedia exits only the run block, so the progress update below
                        // still fires for skipped items.
                        val url = m.url ?: return@addMedia
                        // If MediaUrlHelper gives no absolute form, the URL is used as is.
                        val abs = MediaUrlHelper.absolute(url) ?: url
                        // A download failure skips only this item. The whole file is read into
                        // memory before it is written.
                        val bytes = runCatching {
                            URL(abs).openStream().use { it.readBytes() }
                        }.getOrNull() ?: return@addMedia
                        val baseMediaName = (m.filename ?: "media-$idx").replace(Regex("[^\\w.\\-]+"), "_")
                        // ZipOutputStream rejects a duplicate entry name, so a repeated sanitized
                        // filename gets a numeric prefix until it is unique.
                        var name = baseMediaName
                        var dup = 1
                        // Tries "1-", then "2-" and so on, with dup counted per item. A third
                        // "photo.jpg" tests "photo.jpg" and "1-photo.jpg" before it is stored as
                        // "2-photo.jpg".
                        while (!usedNames.add(name)) name = "${dup++}-$baseMediaName"
                        zip.putNextEntry(ZipEntry("media/$name"))
                        zip.write(bytes)
                        zip.closeEntry()
                        added++
                    }
                    // Reports idx + 1, so the final call shows total over total, such as 40/40.
                    // The values are fixed in vals before posting.
                    onProgress?.let { cb ->
                        val msg = idx + 1
                        val tot = mediaList.size.coerceAtLeast(1)
                        if (Looper.myLooper() == Looper.getMainLooper()) cb(msg, tot)
                        else Handler(Looper.getMainLooper()).post { cb(msg, tot) }
                    }
                }
            }
            val opened = shareFile(
                context = context,
                file = zipFile,
                mime = "application/zip",
                subject = export.title ?: "Chat export",
            )
            if (!opened) {
                Outcome.Failure(
                    "Couldn’t open the share sheet. Check that a Files or Drive app is installed.",
                    empty = false,
                )
            } else {
                val n = export.messageCount ?: 0
                // Reads, for example, "120 msgs · 37/40 media", where 37 counts only entries
                // actually written.
                val count = "$n msgs · $added/${mediaList.size} media"
                Outcome.Success("ZIP ready ($count) · share sheet opened")
            }
        }.getOrElse { Outcome.Failure(friendlyError(it, zip = true), empty = false) }
    }

    /**
     * Any exception yields false, which callers treat as a chooser failure. getUriForFile throws
     * if the authority "<package>.fileprovider" or the exports path is not configured for the
     * provider.
     */
    private fun shareFile(context: Context, file: File, mime: String, subject: String): Boolean =
        runCatching {
            val uri =
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file,
                )
            val send =
                Intent(Intent.ACTION_SEND).apply {
                    type = mime
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                    // Without this grant, the receiving app cannot open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            val chooser = Intent.createChooser(send, "Export chat")
            // Starting an activity from a non-Activity context without a new-task flag throws, and
            // that also ends up as false.
            context.startActivity(chooser)
            true
        }.getOrDefault(false)
}
